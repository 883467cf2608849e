/*
 * Swipe-refresh handler that forwards each pull to the notification fragment, the same refresh
 * MainActivityReceiver triggers for a new notification.
 */
package com.zalterel.android.activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pulling the right drawer down reloads the notification list.
 */
final class MainActivityRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final MainActivity activity;

    MainActivityRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.notificationFragment.refresh();
    }
}
