/*
 * Fetches the current user's newest notifications off the UI thread, parses and checks them, and
 * passes the result to a ResultCallback on the UI thread. The error field carries a failure from
 * doInBackground to onPostExecute, which chooses onError or onSuccess from it.
 */
package com.zalterel.android.fragment;

import android.os.AsyncTask;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.notification.NotificationApi;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.vo.notification.NotificationList;

final class LoadLatestNotificationsTask extends AsyncTask
{
  final NotificationListFragment fragment;
  final ResultCallback callback;
  Exception error = null;

  LoadLatestNotificationsTask(NotificationListFragment fragment, ResultCallback callback)
  {
    this.fragment = fragment;
    this.callback = callback;
  }

  private NotificationList loadLatest()
  {
    NotificationList notificationList;
    try
    {
      ApiClient client = AppConfig.getInstance();
      ApiClient.LOGGER.info("Retrieving latest notifications for person with UUID: " + client.institutionStore.user.getUuid());
      // The URL is built from the UUID of the user held in the API client's institution store.
      String url = client.config.getNotificationsUrl(client.institutionStore.user.getUuid());
      notificationList = NotificationApi.parseNotificationList(client.httpClient.get(url));
      // A missing list, notification array or unread count is turned into an ApiException, so it
      // takes the same error path as a failed request.
      if (notificationList == null || notificationList.getNotifications() == null || notificationList.getUnreadCount() == null)
        throw new ApiException("Received invalid data for notifications.");
    }
    catch (ApiException e)
    {
      // Only ApiException is caught here; the result becomes null and the stored error decides the
      // callback.
      error = e;
      notificationList = null;
    }
    return notificationList;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return loadLatest();
  }

  @Override
  protected final void onCancelled()
  {
    // A cancelled task only reports onCancelled, which stops the spinner.
    this.callback.onCancelled();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    NotificationList notificationList = (NotificationList)result;
    if (error != null)
    {
      this.callback.onError(error);
      return;
    }
    this.callback.onSuccess(notificationList);
  }
}
