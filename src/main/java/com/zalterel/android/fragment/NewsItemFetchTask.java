/*
 * Loads one news item off the UI thread for a given institution and news ID, then reports to a
 * ResultCallback on the UI thread. The institution's role selects the lookup. Any ApiException is
 * stored in error and becomes onError in onPostExecute; otherwise onSuccess receives the item.
 */
package com.zalterel.android.fragment;

import android.os.AsyncTask;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.model.vo.user.Institution;

final class NewsItemFetchTask extends AsyncTask
{
  final NotificationListFragment fragment;
  /**
   * Only its UUID is used for the generic lookup; the whole object is passed to the role-based
   * one.
   */
  final Institution institution;
  final String newsId;
  final ResultCallback callback;
  Exception error = null;

  NewsItemFetchTask(NotificationListFragment notificationListFragment, Institution institution, String newsId, ResultCallback callback)
  {
    this.fragment = notificationListFragment;
    this.institution = institution;
    this.newsId = newsId;
    this.callback = callback;
  }

  private NewsItem loadNewsItem()
  {
    NewsItem newsItem;
    try
    {
      // Institutions without a role use the generic news lookup
      if (this.institution.getRole() == null)
        newsItem = AppConfig.getInstance().getGenericNewsItem(this.newsId, this.institution.getUuid());
      else
        newsItem = AppConfig.getInstance().getNewsItem(this.newsId, this.institution);
    }
    catch (ApiException e)
    {
      // The stored error, not the null result, is what makes onPostExecute call onError.
      this.error = e;
      newsItem = null;
    }
    return newsItem;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return loadNewsItem();
  }

  @Override
  protected final void onCancelled()
  {
    // A cancelled fetch only reports onCancelled, which stops the spinner.
    this.callback.onCancelled();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    NewsItem newsItem = (NewsItem)result;
    if (this.error != null)
    {
      this.callback.onError(this.error);
      return;
    }
    this.callback.onSuccess(newsItem);
  }
}
