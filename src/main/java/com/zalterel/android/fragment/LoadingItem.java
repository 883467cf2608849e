/*
 * Marker list entry that NewsAdapter renders as a loading spinner row, view type 2.
 */
package com.zalterel.android.fragment;

import com.zalterel.android.model.vo.news.NewsItem;

public final class LoadingItem extends NewsItem {
}
