/*
 * Opens a tapped news item: it serialises the NewsItem to JSON with GsonFactory, puts the JSON in
 * the intent extra "COMPLETE_ITEM", and starts DetailNewsActivity from the list fragment.
 */
package com.zalterel.android.fragment;

import android.content.Intent;
import android.view.View;

import com.zalterel.android.activity.DetailNewsActivity;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.news.NewsItem;

final class OpenNewsItemListener implements NewsItemClickListener {

	final NewsListFragment fragment;
	
	OpenNewsItemListener(final NewsListFragment theFragment) {
		this.fragment = theFragment;
	}
	
	@Override
	public final void onItemClick(final View v, final NewsItem item) {
		final Intent intent = new Intent(v.getContext(), DetailNewsActivity.class);
		final String json = GsonFactory.getGsonObject().toJson(item);
		intent.putExtra("COMPLETE_ITEM", json);
		fragment.startActivity(intent);
	}
}
