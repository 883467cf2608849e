package com.zalterel.android.activity;

import android.view.View;

/**
 * Menu button handler: keeps the action as the pending one and closes the drawer; the action runs
 * when the drawer has closed.
 */
final class MainActivityToggleListener implements View.OnClickListener {

    final MainActivity activity;
    final MainActivityAction callback;

    MainActivityToggleListener(MainActivity activity, MainActivityAction callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Set before closing, so it is there when the close callback runs it; a second tap
        // replaces the earlier action.
        activity.activeCallback = callback;
        activity.drawerLayout.closeDrawer(activity.leftDrawer);
    }
}
