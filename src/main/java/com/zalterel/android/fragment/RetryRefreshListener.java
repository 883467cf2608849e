package com.zalterel.android.fragment;

/**
 * Retry action for the error message; it restarts the fragment's full refresh.
 */
final class RetryRefreshListener implements com.a.a.c.a_2
{
  final NotificationListCallback callback;

  RetryRefreshListener(NotificationListCallback paramNotificationListCallback)
  {
    callback = paramNotificationListCallback;
  }

  @Override
  public final void a()
  {
    callback.fragment.refresh();
  }
}
