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

/**
 * Fetches the page older than the last shown notification and adds it to the current list.
 */
final class LoadMoreNotificationsTask extends AsyncTask<Void, Void, Notification[]>
{
  Exception error;
  final NotificationScrollListener scrollListener;

  LoadMoreNotificationsTask(NotificationScrollListener paramNotificationScrollListener)
  {
    this.scrollListener = paramNotificationScrollListener;
  }

  private Notification[] loadMore()
  {
    Notification[] localObject1;
    try
    {
      ApiClient localApiClient = AppConfig.getInstance();
      Notification[] arrayOfNotification = scrollListener.fragment.adapter.notifications;
      // With an empty list there is no oldest id to page from, so an empty array is returned and
      // the list is cleared.
      if ((arrayOfNotification != null) && (arrayOfNotification.length != 0))
      {
        ApiClient.LOGGER.info("Retrieving more notifications for person with UUID: " + localApiClient.institutionStore.user.getUuid());
        // Pages of 30, starting after the id of the last notification shown.
        String str = localApiClient.config.getNotificationsUrl(localApiClient.institutionStore.user.getUuid()) + "?limit=30&olderThanId=" + arrayOfNotification[(arrayOfNotification.length - 1)].getId();
        localObject1 = NotificationApi.appendNotifications(localApiClient.httpClient.get(str), arrayOfNotification);
      }
      else
      {
        localObject1 = new Notification[0];
      }
    }
    catch (ApiException localApiException)
    {
      error = localApiException;
      // On failure the current list is returned so setNotifications leaves the screen unchanged.
      localObject1 = scrollListener.fragment.adapter.notifications;
    }
    return localObject1;
  }

  @Override
  protected final Notification[] doInBackground(Void... paramArrayOfVoid)
  {
    return loadMore();
  }

  @Override
  protected final void onPostExecute(Notification[] paramArrayOfNotification)
  {
    // Runs before the error check, so the list and spinner are reset even when the load failed.
    scrollListener.fragment.setNotifications(paramArrayOfNotification);
    ((MainActivity) scrollListener.fragment.getActivity()).rightDrawer.setRefreshing(false);
    // Cleared here so scrolling to the bottom can start the next page.
    scrollListener.loading = false;
    if (error != null)
    {
      if ((error instanceof NotLoggedInException))
      {
        ((MainActivity) scrollListener.fragment.getActivity()).handleNotLoggedIn((NotLoggedInException) error);
        return;
      }
      Log.e("Zalterel", "Error retrieving notifications: " + error.getMessage());
    }
  }
}
