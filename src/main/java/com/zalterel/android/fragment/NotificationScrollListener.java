package com.zalterel.android.fragment;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalterel.android.activity.MainActivity;

/**
 * Turns the refresh drawer on only at the top of the list and loads the next page at the bottom.
 */
final class NotificationScrollListener extends RecyclerView.OnScrollListener
{
  final NotificationListFragment fragment;
  boolean loading = false;

  NotificationScrollListener(NotificationListFragment paramNotificationListFragment)
  {
    this.fragment = paramNotificationListFragment;
  }

  @Override
  public final void onScrolled(RecyclerView paramRecyclerView, int dx, int dy)
  {
    // Pull-to-refresh is on only when the list is empty or its first item is visible.
    boolean bool = (fragment.layoutManager.getItemCount() == 0) || (fragment.layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
    ((MainActivity) fragment.getActivity()).rightDrawer.setEnabled(bool);
  }

  @Override
  public final void onScrollStateChanged(RecyclerView paramRecyclerView, int paramInt)
  {
    // 8388613 == Gravity.END
    if (paramInt == 1)
      ((MainActivity) fragment.getActivity()).drawerLayout.setDrawerLockMode(2, GravityCompat.END);
    else
      ((MainActivity) fragment.getActivity()).drawerLayout.setDrawerLockMode(0, GravityCompat.END);
    // loading stops a second page request until the first one has finished.
    if ((!this.loading) && (paramInt == 0))
    {
      int i = fragment.layoutManager.getItemCount();
      int j = fragment.layoutManager.findLastVisibleItemPosition();
      // Load the next page once the last item is visible
      if ((i > 0) && (i == j + 1))
      {
        this.loading = true;
        ((MainActivity) fragment.getActivity()).rightDrawer.setRefreshing(true);
        // Any load still running is cancelled first so only one task writes to the list.
        fragment.cancelLoad();
        fragment.loadTask = new LoadMoreNotificationsTask(this).execute(new Void[0]);
      }
    }
  }
}
