package com.zalterel.android.fragment;

/**
 * Retrying starts a fresh news load on the fragment.
 */
final class RetryListener implements com.a.a.c.a_2 {
    final NewsRefreshCallback callback;

    RetryListener(NewsRefreshCallback newsRefreshCallback) {
        this.callback = newsRefreshCallback;
    }

    @Override
    public final void a() {
        this.callback.fragment.loadNews();
    }
}
