package com.zalterel.android.fragment;

/**
 * Triggers a news load when a refresh is requested.
 */
final class RefreshListener implements com.a.a.c.a_2 {
    final NewsListFragment fragment;

    RefreshListener(NewsListFragment newsListFragment) {
        this.fragment = newsListFragment;
    }

    @Override
    public final void a() {
        this.fragment.loadNews();
    }

}
