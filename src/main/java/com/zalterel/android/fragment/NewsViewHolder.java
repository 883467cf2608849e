/*
 * Common base type so NewsAdapter can cast any of its holders in one step.
 */
package com.zalterel.android.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public abstract class NewsViewHolder extends RecyclerView.ViewHolder {
    public NewsViewHolder(View itemView) {
        super(itemView);
    }
}
