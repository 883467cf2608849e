/*
 * Feeds a RecyclerView with news rows and with special rows for loading, no more news and no news,
 * chosen by the class of each entry in items. News rows are grouped under date-bucket section
 * headers and pass clicks to an optional NewsItemClickListener. The recyclerView field is read
 * when news rows are bound and when clicks are handled, so the owner must set it before the list
 * shows news.
 */
package com.zalterel.android.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterel.android.R;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.model.http.DateBucket;
import com.zalterel.android.util.DateFormatter;

import java.util.ArrayList;

public final class NewsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Never assigned in this class; it supplies the context for date formatting and the positions
     * of clicked rows.
     */
    RecyclerView recyclerView;
    boolean canLoadMore = false;
    NewsItemClickListener listener;
    ArrayList<NewsItem> items = new ArrayList<NewsItem>();

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int index) {
        // Type codes are 0 for news, 1 for no more news, 2 for loading and 3 for no news; any
        // entry that is not one of the three marker classes is treated as news.
        if (items.get(index) instanceof LoadingItem) {
            return 2;
        }
        if (items.get(index) instanceof EmptyNewsItem) {
            return 3;
        }
        if (items.get(index) instanceof NoMoreNewsItem) {
            return 1;
        }
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            LinearLayout rowLayout = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.newslist_item, parent, false);
            rowLayout.setOnClickListener(this);
            // Only news rows get the click listener, so footer and loading rows do not report
            // clicks.
            viewHolder = new NewsItemViewHolder(
                    rowLayout,
                    (TextView) rowLayout.findViewById(R.id.list_item_news_section_header),
                    (TextView) rowLayout.findViewById(R.id.list_item_news_header),
                    (TextView) rowLayout.findViewById(R.id.list_item_news_room),
                    (TextView) rowLayout.findViewById(R.id.list_item_news_text),
                    (TextView) rowLayout.findViewById(R.id.list_item_news_date));
        } else if (viewType == 3 || viewType == 1) {
            // Types 3 and 1 share one footer layout and differ only in the message set during
            // binding.
            LinearLayout rowLayout = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.newslist_item_get_more_news, parent, false);
            viewHolder = new FooterViewHolder(rowLayout);
        } else if (viewType == 2) {
            RelativeLayout rowLayout = (RelativeLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.newslist_item_loading_spinner, parent, false);
            viewHolder = new LoadingViewHolder(rowLayout);
        }
        // Any other type code leaves this null.
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsItem newsItem;
        final NewsViewHolder viewHolder = (NewsViewHolder) holder;
        if (getItemViewType(position) == 0) {
            NewsItemViewHolder newsHolder = (NewsItemViewHolder) viewHolder;
            newsItem = items.get(position);
            // Each item falls into a date bucket by its active-from time, and the header text
            // names that bucket.
            int ageBucket = DateBucket.getAgeBucket(newsItem.getActiveFrom().getTime());
            newsHolder.sectionHeader.setText(DateFormatter.getDifferenceStringRes(ageBucket));
            // The header is made visible first because a recycled holder may still be hidden from
            // a previous row.
            newsHolder.sectionHeader.setVisibility(View.VISIBLE);
            // A header shows only on the first item of its bucket; for example, if positions 4 and
            // 5 share a bucket, row 5 hides its header.
            if (position > 0
                    && ageBucket == DateBucket.getAgeBucket(items.get(position - 1)
                            .getActiveFrom().getTime())) {
                newsHolder.sectionHeader.setVisibility(View.GONE);
            }
            newsHolder.header.setText(newsItem.getNewsTitle());
            newsHolder.room.setText(newsItem.getRoomName());
            // HTML in the text is turned into plain text, and a null text shows as empty.
            newsHolder.text.setText(newsItem.getNewsText() == null ? "" : Html.fromHtml(
                    newsItem.getNewsText()).toString());
            newsHolder.date.setText(DateFormatter.formatDateWithoutYear(recyclerView.getContext(),
                    newsItem.getActiveFrom()));
        } else {
            if (getItemViewType(position) == 3) {
                String message = ((FooterViewHolder) viewHolder).view.getResources().getString(
                        R.string.no_news_pull_down_to_refresh);
                ((FooterViewHolder) viewHolder).setMessage(message);
            } else if (getItemViewType(position) == 1) {
                String message = ((FooterViewHolder) viewHolder).view.getResources()
                        .getString(R.string.no_more_news);
                ((FooterViewHolder) viewHolder).setMessage(message);
            }
        }
    }

    public final void addItem(NewsItem newsItem) {
        items.add(newsItem);
        // notifyDataSetChanged rebinds every row, which also recomputes the section headers around
        // the new item.
        notifyDataSetChanged();
    }

    /**
     * Called when a row in the adapter is clicked.
     *
     * @param view The clicked row
     */
    @Override
    public final void onClick(View view) {
        // Position comes from the view; a row being removed or not yet laid out has none.
        int itemPosition = recyclerView.getChildAdapterPosition(view);
        // The listener is optional; with none set, a click does nothing.
        if (listener != null && itemPosition != RecyclerView.NO_POSITION) {
            listener.onItemClick(view, items.get(itemPosition));
        }
    }
}
