/*
 * Caches the text views of one news row so NewsAdapter can fill them without repeated lookups.
 */
package com.zalterel.android.fragment;

import android.view.View;
import android.widget.TextView;

public final class NewsItemViewHolder extends NewsViewHolder {
    TextView header;
    TextView room;
    TextView text;
    TextView date;

    /**
     * NewsAdapter shows or hides this per row, so only the first item of each date bucket displays
     * it.
     */
    TextView sectionHeader;

    public NewsItemViewHolder(View itemView,
                              TextView sectionHeader,
                              TextView header,
                              TextView room,
                              TextView text,
                              TextView date) {
        super(itemView);
        this.sectionHeader = sectionHeader;
        this.header = header;
        this.room = room;
        this.text = text;
        this.date = date;
    }
}
