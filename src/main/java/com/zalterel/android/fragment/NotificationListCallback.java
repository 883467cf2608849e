/*
 * Handles the outcome of a full notification refresh. Success shows the new list, caches it as
 * JSON in shared preferences, stops the spinner and updates the badge. Failure either hands off to
 * login handling or stops the spinner and offers a retry that calls refresh again.
 */
package com.zalterel.android.fragment;

import android.content.SharedPreferences;
import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.notification.Notification;
import com.zalterel.android.model.vo.notification.NotificationList;

final class NotificationListCallback implements ResultCallback
{
  final NotificationListFragment fragment;

  NotificationListCallback(NotificationListFragment notificationListFragment)
  {
    this.fragment = notificationListFragment;
  }

  @Override
  public final void onCancelled()
  {
    // Only this handler checks rightDrawer for null before using it.
    if (((MainActivity) this.fragment.getActivity()).rightDrawer != null)
    {
      ((MainActivity) this.fragment.getActivity()).rightDrawer.setRefreshing(false);
    }
  }

  @Override
  public final void onError(Exception exception)
  {
    // Returns without stopping the spinner.
    if ((exception instanceof NotLoggedInException))
    {
      ((MainActivity) this.fragment.getActivity()).handleNotLoggedIn((NotLoggedInException) exception);
      return;
    }
    ((MainActivity) this.fragment.getActivity()).rightDrawer.setRefreshing(false);
    // Non-login errors are logged and then shown with a retry action bound to this callback.
    Log.e("Zalterel", "Failed to retrieve notifications: " + exception.getMessage());
    ((MainActivity) this.fragment.getActivity()).showMessageWithRetry(this.fragment.getString(R.string.error_update_notifications), new RetryRefreshListener(this));
  }

  @Override
  public final void onSuccess(Object result)
  {
    NotificationList notificationList = (NotificationList) result;
    // The list is shown before caching, and the cached array is the same one just shown.
    fragment.setNotifications(notificationList.getNotifications());
    PreferencesStore preferencesStore = PreferencesStore.getInstance();
    Notification[] notifications = notificationList.getNotifications();
    String json = GsonFactory.getGsonObject().toJson(notifications);
    // Cache the latest notifications
    SharedPreferences.Editor editor = preferencesStore.preferences.edit();
    // Stored under "notifications"; apply writes to disk in the background without blocking the UI
    // thread.
    editor.putString("notifications", json);
    editor.apply();
    ((MainActivity) fragment.getActivity()).rightDrawer.setRefreshing(false);
    ((MainActivity) fragment.getActivity()).updateNotificationBadge();
  }
}
