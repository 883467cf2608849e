/*
 * On every finger move over the list, the adapter refreshes its holders. Returning false leaves
 * the touch unconsumed, so scrolling and clicks still work.
 */
package com.zalterel.android.fragment;

import android.view.MotionEvent;
import android.view.View;

final class NotificationListTouchListener implements View.OnTouchListener
{
  final NotificationListFragment fragment;

  NotificationListTouchListener(NotificationListFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_MOVE)
      fragment.adapter.refreshHolders();
    return false;
  }
}
