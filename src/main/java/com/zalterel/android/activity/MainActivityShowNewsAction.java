/*
 * Pending drawer action that switches the activity to its news section once the drawer has closed.
 */
package com.zalterel.android.activity;

/**
 * Shows the news section.
 */
final class MainActivityShowNewsAction implements MainActivityAction {

    final MainActivity activity;

    MainActivityShowNewsAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showNews();
    }
}
