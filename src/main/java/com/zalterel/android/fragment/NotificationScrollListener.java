/*
 * Ties list scrolling to the host's controls. Pull-to-refresh is enabled only at the top, the end
 * drawer is locked open while dragging, and reaching the end starts loading the next page.
 */
package com.zalterel.android.fragment;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalterel.android.activity.MainActivity;

final class NotificationScrollListener extends RecyclerView.OnScrollListener
{
  final NotificationListFragment fragment;
  /**
   * True while a page load runs; LoadMoreNotificationsTask clears it when it finishes.
   */
  boolean loading = false;

  NotificationScrollListener(NotificationListFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
  {
    // An empty list counts as being at the top.
    boolean atTop = (fragment.layoutManager.getItemCount() == 0) || (fragment.layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
    ((MainActivity) fragment.getActivity()).rightDrawer.setEnabled(atTop);
  }

  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
  {
    // Locked open only during a drag; every other scroll state unlocks it.
    if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
      ((MainActivity) fragment.getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, GravityCompat.END);
    else
      ((MainActivity) fragment.getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
    if ((!this.loading) && (newState == RecyclerView.SCROLL_STATE_IDLE))
    {
      // For example, 30 items with position 29 as the last visible one gives 30 == 29 + 1, which
      // starts a load.
      int itemCount = fragment.layoutManager.getItemCount();
      int lastVisiblePosition = fragment.layoutManager.findLastVisibleItemPosition();
      // Load the next page once the last item is visible
      if ((itemCount > 0) && (itemCount == lastVisiblePosition + 1))
      {
        // Set before starting, so further idle events cannot start a second load.
        this.loading = true;
        ((MainActivity) fragment.getActivity()).rightDrawer.setRefreshing(true);
        // Any running load task is cancelled before loadTask is replaced.
        fragment.cancelLoad();
        fragment.loadTask = new LoadMoreNotificationsTask(this).execute();
      }
    }
  }
}
