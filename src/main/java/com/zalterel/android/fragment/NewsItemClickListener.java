/*
 * Notified when a news row is tapped, with the row view and its item.
 */
package com.zalterel.android.fragment;

import android.view.View;

import com.zalterel.android.model.vo.news.NewsItem;

public interface NewsItemClickListener {
    void onItemClick(View view, NewsItem item);
}
