/*
 * Fetches the next page of news items, older than the last one shown, on a background thread and
 * adds them to the host's list. onPreExecute appends a loading item to the fragment's adapter and
 * scrolls to it. doInBackground builds the news URL from the primary institution and the user,
 * then passes the response and the current items to NewsParser. onPostExecute writes the result
 * into the host's shared state (displayedItems, loading flag, refresh spinner), saves and shows
 * it, then reports any stored error.
 */
package com.zalterel.android.fragment;

import android.os.AsyncTask;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.news.NewsParser;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.model.vo.user.Institution;

final class LoadMoreNewsTask extends AsyncTask<Void, Void, NewsItem[]> {
    final RecyclerView recyclerView;
    final NewsScrollListener host;

    LoadMoreNewsTask(NewsScrollListener host, RecyclerView recyclerView) {
        this.host = host;
        this.recyclerView = recyclerView;
    }

    /**
     * Set on the background thread when the request throws ApiException, then read in
     * onPostExecute, which AsyncTask runs after doInBackground returns.
     */
    Exception error;

    private NewsItem[] loadNews() {
        try {
            final Institution institution = AppConfig.getInstance().getPrimaryInstitution();


            final ApiClient client = AppConfig.getInstance();
            final NewsItem[] displayedItems = host.displayedItems;
            // With nothing shown there is no last id to page from, so an empty array becomes the
            // stored and shown list.
            if (displayedItems == null || displayedItems.length == 0) return new NewsItem[0];
            ApiClient.LOGGER.info("Retrieving more news items for role "+ institution.getRole()+" on institution with UUID "+institution.getUuid());
            // Paging is by id: the request asks for up to 30 items older than the last displayed
            // one, so a last id of 512 gives "?limit=30&olderThanId=512".
            String userNewsUrl = client.config.getNewsUrl(client.institutionStore.user.getUuid(),
                    institution.getUuid(), institution.getRole()) + "?limit=30" + "&olderThanId=" + displayedItems[displayedItems.length - 1].getId();
            return NewsParser.appendNewsItems(client.httpClient.get(userNewsUrl), displayedItems);
        } catch (ApiException e) {
            error = e;
        }
        // Reached only after an ApiException, so the list stays as it was.
        return host.displayedItems;
    }

    @Override
    protected NewsItem[] doInBackground(Void... params) {
        return loadNews();
    }

    @Override
    protected void onPostExecute(NewsItem[] result) {
        host.displayedItems = result;
        host.swipeRefresh.setRefreshing(false);
        host.loading = false;
        // The result is saved and shown even when error is set, and in that case it is the
        // previous list.
        PreferencesStore.getInstance().saveNews(result);
        host.fragment.showNews(result);
        if (error != null) {
            // Not-logged-in errors go to the activity; any other ApiException is only logged.
            if (error instanceof NotLoggedInException) {
                host.fragment.activity.handleNotLoggedIn((NotLoggedInException) error);
            } else {
                Log.e ("LearningApp", "Error retrieving news: " + error.getMessage());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Added before the background work starts, so the loading row is the last adapter item;
        // subtracting newNewsCount of 1 gives its index, so 10 items give position 9.
        host.fragment.adapter.addItem(new LoadingItem());
        int newNewsCount = 1;
        int position = host.fragment.adapter.items.size() - newNewsCount;
        // Scroll to the loading item that was just appended
        recyclerView.smoothScrollToPosition(position);
    }
}
