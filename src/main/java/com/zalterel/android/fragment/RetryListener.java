/*
 * Snackbar retry action that reloads news through the fragment held by the NewsRefreshCallback
 * that created it.
 */
package com.zalterel.android.fragment;

final class RetryListener implements com.ui.snackbar.listeners.ActionClickListener {
    final NewsRefreshCallback callback;

    RetryListener(NewsRefreshCallback newsRefreshCallback) {
        this.callback = newsRefreshCallback;
    }

    @Override
    public final void onActionClicked() {
        this.callback.fragment.loadNews();
    }
}
