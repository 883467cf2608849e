/*
 * Snackbar action listener that calls loadNews on its NewsListFragment when the action is tapped.
 */
package com.zalterel.android.fragment;

final class RefreshListener implements com.ui.snackbar.listeners.ActionClickListener {
    final NewsListFragment fragment;

    RefreshListener(NewsListFragment newsListFragment) {
        this.fragment = newsListFragment;
    }

    @Override
    public final void onActionClicked() {
        this.fragment.loadNews();
    }

}
