package com.zalterel.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ed;

import com.zalterel.android.activity.MainActivity;

/**
 * Turns the refresh drawer on only at the top of the list and loads the next page at the bottom.
 */
final class NotificationScrollListener extends ed
{
  final NotificationListFragment fragment;
  boolean loading = false;

  NotificationScrollListener(NotificationListFragment paramNotificationListFragment)
  {
    this.fragment = paramNotificationListFragment;
  }

  @Override
  public final void a()
  {
    // Pull-to-refresh is on only when the list is empty or its first item is visible.
    boolean bool = (fragment.layoutManager.p() == 0) || (fragment.layoutManager.e() == 0);
    ((MainActivity) fragment.a()).rightDrawer.setEnabled(bool);
  }

  @Override
  public final void a(RecyclerView paramRecyclerView, int paramInt)
  {
    // 8388613 == Gravity.END
    if (paramInt == 1)
      ((MainActivity) fragment.a()).drawerLayout.a(2, 8388613);
    else
      ((MainActivity) fragment.a()).drawerLayout.a(0, 8388613);
    // loading stops a second page request until the first one has finished.
    if ((!this.loading) && (paramInt == 0))
    {
      int i = fragment.layoutManager.p();
      int j = fragment.layoutManager.f();
      // Load the next page once the last item is visible
      if ((i > 0) && (i == j + 1))
      {
        this.loading = true;
        ((MainActivity) fragment.a()).rightDrawer.setRefreshing(true);
        // Any load still running is cancelled first so only one task writes to the list.
        fragment.cancelLoad();
        fragment.loadTask = new LoadMoreNotificationsTask(this).execute(new Void[0]);
      }
    }
  }
}
