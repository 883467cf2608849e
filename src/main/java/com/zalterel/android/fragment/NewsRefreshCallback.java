/*
 * Handles the outcome of a news refresh for NewsListFragment. Every outcome first stops the
 * swipe-refresh spinner. A not-logged-in error goes to the activity, any other error shows a
 * message with a retry action, and a result is cached through PreferencesStore before it is shown.
 */
package com.zalterel.android.fragment;

import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.news.NewsItem;

final class NewsRefreshCallback implements LoadCallback<NewsItem[]> {

    final NewsListFragment fragment;

    NewsRefreshCallback(NewsListFragment newsListFragment) {
        this.fragment = newsListFragment;
    }

    @Override
    public void onCancelled() {
        this.fragment.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onError(Exception e) {
        this.fragment.swipeRefresh.setRefreshing(false);

        if (e instanceof NotLoggedInException) {
            this.fragment.activity.handleNotLoggedIn((NotLoggedInException) e);
        } else {
            Log.e("Zalterel", "Failed to update news: " + e.getMessage());
            this.fragment.activity.showMessageWithRetry(this.fragment.getString(R.string.error_update_news),
                new RetryListener(this));
        }
    }

    @Override
    public void onResult(NewsItem[] newsItems) {
        this.fragment.swipeRefresh.setRefreshing(false);
        // News is saved before it is displayed, so the stored copy matches what the list shows.
        PreferencesStore.getInstance().saveNews(newsItems);
        this.fragment.showNews(newsItems);
    }
}
