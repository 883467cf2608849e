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

/**
 * Receives the result of a latest-notifications load and updates the list, the cached copy and the
 * refresh spinner.
 */
final class NotificationListCallback implements LoadCallback2
{
  final NotificationListFragment fragment;

  NotificationListCallback(NotificationListFragment notificationListFragment)
  {
    this.fragment = notificationListFragment;
  }

  @Override
  public final void onCancelled()
  {
    // Only this path checks rightDrawer for null; a cancelled load can arrive when the drawer is
    // gone.
    if (((MainActivity) this.fragment.getActivity()).rightDrawer != null)
    {
      ((MainActivity) this.fragment.getActivity()).rightDrawer.setRefreshing(false);
    }
  }

  @Override
  public final void onError(Exception paramException)
  {
    // A login failure is handed to the activity and skips the retry prompt and spinner reset.
    if ((paramException instanceof NotLoggedInException))
    {
      ((MainActivity) this.fragment.getActivity()).handleNotLoggedIn((NotLoggedInException) paramException);
      return;
    }
    ((MainActivity) this.fragment.getActivity()).rightDrawer.setRefreshing(false);
    // Other failures stop the spinner and offer a retry that reloads the whole list.
    Log.e("Zalterel", "Failed to retrieve notifications: " + paramException.getMessage());
    ((MainActivity) this.fragment.getActivity()).showMessageWithRetry(this.fragment.getString(R.string.error_update_notifications), new RetryRefreshListener(this));
  }

  @Override
  public final void onSuccess(Object paramObject)
  {
    NotificationList localNotificationList = (NotificationList) paramObject;
    fragment.setNotifications(localNotificationList.getNotifications());
    PreferencesStore localPreferencesStore = PreferencesStore.getInstance();
    Notification[] arrayOfNotification = localNotificationList.getNotifications();
    // The array is cached as JSON under "notifications" so the list can be shown before the next
    // load.
    String str = GsonFactory.getGsonObject().toJson(arrayOfNotification);
    // Cache the latest notifications
    SharedPreferences.Editor localEditor = localPreferencesStore.preferences.edit();
    localEditor.putString("notifications", str);
    // apply() writes in the background, so the UI thread is not held up by the disk write.
    localEditor.apply();
    ((MainActivity) fragment.getActivity()).rightDrawer.setRefreshing(false);
    ((MainActivity) fragment.getActivity()).updateNotificationBadge();
  }
}
