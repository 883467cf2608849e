package com.zalterel.android.fragment;

/**
 * Swipe-to-refresh handler: each pull reloads the news through NewsListFragment.loadNews, which
 * tracks the task so it can be cancelled.
 */
final class NewsRefreshListener implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {

	final NewsListFragment fragment;

	NewsRefreshListener(final NewsListFragment theFragment) {
		this.fragment = theFragment;
	}
	
	@Override
	public final void onRefresh() {
		fragment.loadNews();
	}
}
