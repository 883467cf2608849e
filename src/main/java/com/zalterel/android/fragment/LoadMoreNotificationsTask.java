/*
 * Loads the next page of older notifications once the list is scrolled to its end. The request
 * asks for items older than the last one shown, and the response is combined with the shown array.
 * onPostExecute then puts the result into the fragment, stops the spinner and clears the scroll
 * listener's loading flag so another page can be requested.
 */
package com.zalterel.android.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.notification.NotificationApi;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.notification.Notification;

final class LoadMoreNotificationsTask extends AsyncTask<Void, Void, Notification[]>
{
  Exception error;
  final NotificationScrollListener scrollListener;

  LoadMoreNotificationsTask(NotificationScrollListener scrollListener)
  {
    this.scrollListener = scrollListener;
  }

  private Notification[] loadMore()
  {
    Notification[] notifications;
    try
    {
      ApiClient client = AppConfig.getInstance();
      // The adapter's current array serves both as the paging cursor and as the base of the merged
      // result.
      Notification[] shownNotifications = scrollListener.fragment.adapter.notifications;
      if (shownNotifications != null && shownNotifications.length != 0)
      {
        ApiClient.LOGGER.info("Retrieving more notifications for person with UUID: " + client.institutionStore.user.getUuid());
        // For example, if the last shown notification has ID "n42", the query string is
        // "?limit=30&olderThanId=n42".
        String url = client.config.getNotificationsUrl(client.institutionStore.user.getUuid()) + "?limit=30&olderThanId=" + shownNotifications[shownNotifications.length - 1].getId();
        notifications = NotificationApi.appendNotifications(client.httpClient.get(url), shownNotifications);
      }
      else
      {
        // With nothing shown there is no cursor, so no request is made and an empty array is
        // returned.
        notifications = new Notification[0];
      }
    }
    catch (ApiException e)
    {
      error = e;
      // On failure the shown array is returned, so setNotifications leaves the list as it was.
      notifications = scrollListener.fragment.adapter.notifications;
    }
    return notifications;
  }

  @Override
  protected final Notification[] doInBackground(Void... params)
  {
    return loadMore();
  }

  @Override
  protected final void onPostExecute(Notification[] notifications)
  {
    scrollListener.fragment.setNotifications(notifications);
    ((MainActivity) scrollListener.fragment.getActivity()).rightDrawer.setRefreshing(false);
    // Cleared before the error checks, so a failed or logged-out load still allows the next one.
    scrollListener.loading = false;
    if (error != null)
    {
      if ((error instanceof NotLoggedInException))
      {
        ((MainActivity) scrollListener.fragment.getActivity()).handleNotLoggedIn((NotLoggedInException) error);
        return;
      }
      // Other errors are only logged, and the list keeps its earlier contents.
      Log.e("Zalterel", "Error retrieving notifications: " + error.getMessage());
    }
  }
}
