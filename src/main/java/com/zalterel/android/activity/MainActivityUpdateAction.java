package com.zalterel.android.activity;

/**
 * Shows the feedback section.
 */
final class MainActivityUpdateAction implements MainActivityAction {

    final MainActivity activity;

    MainActivityUpdateAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showFeedback();
    }
}
