package com.zalterel.android.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.notification.NotificationApi;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.notification.Notification;

/**
 * Background call that tells the server one notification has been seen; the result is never used.
 */
final class MarkNotificationSeenTask extends AsyncTask
{
  final NotificationListFragment fragment;
  final Notification notification;

  MarkNotificationSeenTask(NotificationListFragment paramNotificationListFragment, Notification paramNotification)
  {
    this.fragment = paramNotificationListFragment;
    this.notification = paramNotification;
  }

  /**
   * Failures are only logged, so a mark-seen that fails never reaches the user.
   */
  private Void markNotificationSeen()
  {
    try
    {
      ApiClient localApiClient = AppConfig.getInstance();
      String str = notification.getId();
      ApiClient.LOGGER.info("Marking notification with UUID " + str + " as seen");
      // The URL needs both the notification id and the current person's UUID.
      str = localApiClient.config.getNotificationUrl(str, localApiClient.institutionStore.user.getUuid());
      NotificationApi.markAsSeen(localApiClient.httpClient, str);
    }
    catch (NotLoggedInException localNotLoggedInException)
    {
      // A login failure is only logged here; the user is not sent to log in.
      Log.i("Zalterel", "The user must log in again to mark notification as seen.");
    }
    catch (ApiException localApiException)
    {
      Log.e("Zalterel", "Failed to mark notification " + notification.getId() + " as seen: " + localApiException.getMessage());
    }
    return null;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return markNotificationSeen();
  }
}
