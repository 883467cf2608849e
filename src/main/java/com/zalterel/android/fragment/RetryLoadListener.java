package com.zalterel.android.fragment;

/**
 * The retry action reloads only the state that failed.
 */
final class RetryLoadListener implements com.a.a.c.a_2 {
    final WorklistLoadCallback callback;

    RetryLoadListener(WorklistLoadCallback worklistLoadCallback) {
        this.callback = worklistLoadCallback;
    }

    @Override
    public final void a() {
        this.callback.fragment.loadAssignments(this.callback.type);
    }
}
