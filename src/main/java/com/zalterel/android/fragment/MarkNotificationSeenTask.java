/*
 * Tells the server in the background that one notification was seen, with no result and no
 * callback. Failures are only logged, so the UI never hears about them.
 */
package com.zalterel.android.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.notification.NotificationApi;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.notification.Notification;

final class MarkNotificationSeenTask extends AsyncTask
{
  final NotificationListFragment fragment;
  final Notification notification;

  MarkNotificationSeenTask(NotificationListFragment fragment, Notification notification)
  {
    this.fragment = fragment;
    this.notification = notification;
  }

  private Void markNotificationSeen()
  {
    try
    {
      ApiClient client = AppConfig.getInstance();
      String notificationId = notification.getId();
      ApiClient.LOGGER.info("Marking notification with UUID " + notificationId + " as seen");
      // The URL is built from the notification ID and the current user's UUID.
      String url = client.config.getNotificationUrl(notificationId, client.institutionStore.user.getUuid());
      NotificationApi.markAsSeen(client.httpClient, url);
    }
    catch (NotLoggedInException e)
    {
      // A logged-out user is logged at info level instead of as an error, and no login prompt is
      // raised here.
      Log.i("Zalterel", "The user must log in again to mark notification as seen.");
    }
    catch (ApiException e)
    {
      Log.e("Zalterel", "Failed to mark notification " + notification.getId() + " as seen: " + e.getMessage());
    }
    // The Void result is always null, and the task defines no onPostExecute to read it.
    return null;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return markNotificationSeen();
  }
}
