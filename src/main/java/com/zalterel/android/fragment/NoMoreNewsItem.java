/*
 * Marker list entry that NewsAdapter renders as the no-more-news footer, view type 1.
 */
package com.zalterel.android.fragment;

import com.zalterel.android.model.vo.news.NewsItem;

public final class NoMoreNewsItem extends NewsItem {

}
