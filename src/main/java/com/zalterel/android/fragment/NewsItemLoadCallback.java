/*
 * Reacts to a news item fetch started from a notification row. Each outcome first stops the
 * refresh spinner of the host, which must be a MainActivity. A loaded item opens the news detail
 * screen, and errors go to the login handler or to a message for the user.
 */
package com.zalterel.android.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.zalterel.android.R;
import com.zalterel.android.activity.DetailNewsActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.model.exception.NotFoundException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.news.NewsItem;

final class NewsItemLoadCallback implements ResultCallback
{
  final NotificationListFragment fragment;
  final View itemView;
  final String notificationId;
  final String newsId;

  NewsItemLoadCallback(NotificationListFragment fragment, View itemView, String notificationId, String newsId)
  {
    this.fragment = fragment;
    this.itemView = itemView;
    this.notificationId = notificationId;
    this.newsId = newsId;
  }

  @Override
  public final void onCancelled()
  {
    ((MainActivity) this.fragment.getActivity()).rightDrawer.setRefreshing(false);
  }

  @Override
  public final void onError(Exception e)
  {
    ((MainActivity) this.fragment.getActivity()).rightDrawer.setRefreshing(false);
    // Tested first, so a logged-out user is sent to login handling without a message.
    if ((e instanceof NotLoggedInException))
    {
      ((MainActivity)this.fragment.getActivity()).handleNotLoggedIn((NotLoggedInException)e);
      return;
    }
    // A missing item gets a message saying it no longer exists; it is logged with the same text as
    // other failures, so only the shown message tells the two apart.
    if ((e instanceof NotFoundException))
    {
      Log.e("Zalterel", "Failed to retrieve news item " + this.newsId + ". Exception: " + e.getMessage());
      ((MainActivity) this.fragment.getActivity()).showMessage(this.fragment.getString(R.string.news_item_not_longer_exists));
      return;
    }
    Log.e("Zalterel", "Failed to retrieve news item " + this.newsId + ". Exception: " + e.getMessage());
    ((MainActivity)this.fragment.getActivity()).showMessage(this.fragment.getString(R.string.failed_to_retrieve_news_item));
  }

  @Override
  public final void onSuccess(Object result)
  {
    NewsItem newsItem = (NewsItem)result;
    ((MainActivity) this.fragment.getActivity()).rightDrawer.setRefreshing(false);
    Intent intent = new Intent(this.itemView.getContext(), DetailNewsActivity.class);
    // The item travels as JSON together with the notification ID, so the detail screen can rebuild
    // it and refer back to the notification.
    intent.putExtra("COMPLETE_ITEM", GsonFactory.getGsonObject().toJson(newsItem));
    intent.putExtra("NOTIFICATION_ID", notificationId);
    this.fragment.startActivity(intent);
  }
}
