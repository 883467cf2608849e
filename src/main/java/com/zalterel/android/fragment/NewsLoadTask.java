/*
 * Loads the latest news for the primary institution on a background thread and reports back
 * through a LoadCallback on the UI thread. fetchNews builds the request from the stored user and
 * institution, parses the reply and validates it. An ApiException is kept in error instead of
 * being thrown. onPostExecute then calls onError when error is set and onResult otherwise, while a
 * cancelled task reaches onCancelled instead.
 */
package com.zalterel.android.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.news.NewsParser;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.model.vo.news.NewsItemListResponse;
import com.zalterel.android.model.vo.user.Institution;

final class NewsLoadTask extends AsyncTask<Void, Void, NewsItem[]> {
    final NewsListFragment fragment;
    final LoadCallback<NewsItem[]> callback;

    Exception error = null;

    NewsLoadTask(NewsListFragment newsListFragment, LoadCallback<NewsItem[]> callback) {
        this.fragment = newsListFragment;
        this.callback = callback;
    }

    private NewsItem[] fetchNews() {
        NewsItem[] loaded;
        try {
            Institution institution = AppConfig.getInstance().getPrimaryInstitution();

            Log.d("Zalterel", "Retrieving news from institution " + institution.getUuid());

            ApiClient client = AppConfig.getInstance();
            ApiClient.LOGGER.info("Retrieving latest 30 news items for role " + institution.getRole()
                    + " on institution with UUID " + institution.getUuid());
            // The news URL gets a fixed "?limit=30" suffix, matching the 30 items named in the log
            // line above.
            String url = client.config.getNewsUrl(client.institutionStore.user.getUuid(), institution.getUuid(),
                    institution.getRole()) + "?limit=30";
            NewsItemListResponse response = NewsParser.parseNewsItemList(client.httpClient.get(url));
            if (!NewsListFragment.isValidResponse(response)) {
                throw new ApiException("Received invalid data for news.");
            }
            loaded = response.getResult();
        } catch (ApiException e) {
            this.error = e;
            loaded = null;
        }
        return loaded;
    }

    @Override
    protected NewsItem[] doInBackground(Void... voids) {
        return fetchNews();
    }

    @Override
    protected void onCancelled() {
        this.callback.onCancelled();
    }

    @Override
    protected void onPostExecute(NewsItem[] items) {
        if (this.error != null) {
            this.callback.onError(this.error);
        } else {
            this.callback.onResult(items);
        }
    }
}
