package com.zalterel.android.activity;

/**
 * Shows the worklist section.
 */
final class MainActivityRefreshAction implements MainActivityAction {

    final MainActivity activity;

    MainActivityRefreshAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showWorklist();
    }
}
