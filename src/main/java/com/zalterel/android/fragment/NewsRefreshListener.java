package com.zalterel.android.fragment;

/**
 * Pull-to-refresh starts a fresh news load.
 */
final class NewsRefreshListener implements android.support.v4.widget.bp {

	final NewsListFragment fragment;

	NewsRefreshListener(final NewsListFragment theFragment) {
		this.fragment = theFragment;
	}
	
	@Override
	public final void a() {
		fragment.loadNews();
	}
}
