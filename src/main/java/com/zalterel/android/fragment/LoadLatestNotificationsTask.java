package com.zalterel.android.fragment;

import android.os.AsyncTask;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.notification.NotificationApi;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.vo.notification.NotificationList;

/**
 * Loads the newest notifications and reports the result through a ResultCallback on the UI thread.
 */
final class LoadLatestNotificationsTask extends AsyncTask
{
  final NotificationListFragment fragment;
  final LoadCallback2 callback;
  Exception error = null;

  LoadLatestNotificationsTask(NotificationListFragment paramNotificationListFragment, LoadCallback2 paramResultCallback)
  {
    this.fragment = paramNotificationListFragment;
    this.callback = paramResultCallback;
  }

  private NotificationList loadLatest()
  {
    NotificationList localNotificationList;
    try
    {
      ApiClient localApiClient = AppConfig.getInstance();
      ApiClient.LOGGER.info("Retrieving latest notifications for person with UUID: " + localApiClient.institutionStore.user.getUuid());
      String str = localApiClient.config.getNotificationsUrl(localApiClient.institutionStore.user.getUuid());
      localNotificationList = NotificationApi.parseNotificationList(localApiClient.httpClient.get(str));
      // A missing list, array or unread count is treated as an API failure and goes to onError.
      if ((localNotificationList == null) || (localNotificationList.getNotifications() == null) || (localNotificationList.getUnreadCount() == null))
        throw new ApiException("Received invalid data for notifications.");
    }
    catch (ApiException localApiException)
    {
      error = localApiException;
      localNotificationList = null;
    }
    return localNotificationList;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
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
  protected final void onPostExecute(Object paramObject)
  {
    NotificationList localNotificationList = (NotificationList)paramObject;
    // When error is set, the result is null and onSuccess is never called.
    if (error != null)
    {
      this.callback.onError(error);
      return;
    }
    this.callback.onSuccess(localNotificationList);
  }
}
