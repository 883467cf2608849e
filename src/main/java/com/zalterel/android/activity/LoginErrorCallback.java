package com.zalterel.android.activity;

import android.app.Activity;

import com.zalterel.android.fragment.RetryCancelListener;

/**
 * Handles the retry and cancel choices after a failed login.
 */
final class LoginErrorCallback implements RetryCancelListener {

    /**
     * Task whose activity is restarted or closed.
     */
    final LoginTask task;

    LoginErrorCallback(LoginTask task) {
        this.task = task;
    }

    @Override
    public final void onRetry() {
        // Recreate the activity to start the login over again.
        task.activity.recreate();
    }

    @Override
    public final void onCancel() {
        // Tells the caller the login was abandoned.
        task.activity.setResult(Activity.RESULT_CANCELED);
        task.activity.finish();
    }
}
