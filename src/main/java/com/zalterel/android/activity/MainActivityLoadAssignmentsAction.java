package com.zalterel.android.activity;

/**
 * Shows the news section.
 */
final class MainActivityLoadAssignmentsAction implements MainActivityAction {

    final MainActivity activity;

    MainActivityLoadAssignmentsAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showNews();
    }
}
