/*
 * Holds a footer row and sets its message text; NewsAdapter uses it for both the no-news and the
 * no-more-news rows.
 */
package com.zalterel.android.fragment;

import android.view.View;
import android.widget.TextView;

import com.zalterel.android.R;

public final class FooterViewHolder extends NewsViewHolder {
    View view;

    public FooterViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    public final void setMessage(String msg) {
        TextView noMoreTextView = (TextView) view.findViewById(R.id.no_more_news);
        noMoreTextView.setText(msg);
    }
}
