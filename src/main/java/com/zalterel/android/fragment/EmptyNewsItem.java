/*
 * Marker list entry that NewsAdapter renders as a message footer, view type 3.
 */
package com.zalterel.android.fragment;

import com.zalterel.android.model.vo.news.NewsItem;

public final class EmptyNewsItem extends NewsItem {

}
