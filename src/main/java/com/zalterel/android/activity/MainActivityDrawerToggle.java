package com.zalterel.android.activity;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalterel.android.R;

/**
 * Runs the pending menu action once a drawer has closed, and lets the notification list mark its
 * notifications seen while the right drawer is open.
 */
final class MainActivityDrawerToggle extends ActionBarDrawerToggle {

    final MainActivity activity;

    MainActivityDrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(hostActivity, drawerLayout, toolbar, R.string.open, R.string.close);
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        // super keeps the toggle's icon and state in step with the drawer.
        super.onDrawerOpened(drawerView);
        // Only the right drawer holds the notification list; opening the left drawer changes
        // nothing here.
        if (drawerView == activity.rightDrawer) {
            activity.notificationFragment.setMarkSeenOnResume(true);
        }
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (drawerView == activity.rightDrawer) {
            // Turned off again, so notifications are not marked seen while the list is hidden.
            activity.notificationFragment.setMarkSeenOnResume(false);
        }
        // Runs for either drawer; runPendingAction decides whether there is an action to run.
        activity.runPendingAction();
    }
}
