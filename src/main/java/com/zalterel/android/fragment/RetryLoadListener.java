/*
 * When the retry action of the error message is clicked, reloads the same assignment state that
 * failed, through the original callback's fragment.
 */
package com.zalterel.android.fragment;

final class RetryLoadListener implements com.ui.snackbar.listeners.ActionClickListener {
    final WorklistLoadCallback callback;

    RetryLoadListener(WorklistLoadCallback worklistLoadCallback) {
        this.callback = worklistLoadCallback;
    }

    @Override
    public final void onActionClicked() {
        this.callback.fragment.loadAssignments(this.callback.type);
    }
}
