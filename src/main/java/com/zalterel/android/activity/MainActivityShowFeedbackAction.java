/*
 * Drawer menu action held as MainActivity's pending action; it calls showFeedback when run after
 * the drawer closes.
 */
package com.zalterel.android.activity;

/**
 * Shows the feedback section.
 */
final class MainActivityShowFeedbackAction implements MainActivityAction {

    final MainActivity activity;

    MainActivityShowFeedbackAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showFeedback();
    }
}
