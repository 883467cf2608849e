package com.zalterel.android.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells the adapter about drag moves but never consumes the event.
 */
final class NotificationListTouchListener implements View.OnTouchListener
{
  final NotificationListFragment fragment;

  NotificationListTouchListener(NotificationListFragment paramNotificationListFragment)
  {
    this.fragment = paramNotificationListFragment;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // 2 == MotionEvent.ACTION_MOVE
    if (paramMotionEvent.getAction() == 2)
      fragment.adapter.refreshHolders();
    // Returning false lets the list keep handling scrolls and clicks.
    return false;
  }
}
