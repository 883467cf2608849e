/*
 * Snackbar retry action: tapping it runs a full refresh on the fragment that owns the callback.
 */
package com.zalterel.android.fragment;

final class RetryRefreshListener implements com.ui.snackbar.listeners.ActionClickListener
{
  final NotificationListCallback callback;

  RetryRefreshListener(NotificationListCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public final void onActionClicked()
  {
    callback.fragment.refresh();
  }
}
