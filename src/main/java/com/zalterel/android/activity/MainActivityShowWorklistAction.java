/*
 * Pending drawer action for the worklist entry; MainActivityToggleListener stores it and
 * runPendingAction calls showWorklist after closing.
 */
package com.zalterel.android.activity;

/**
 * Shows the worklist section.
 */
final class MainActivityShowWorklistAction implements MainActivityAction {

    final MainActivity activity;

    MainActivityShowWorklistAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showWorklist();
    }
}
