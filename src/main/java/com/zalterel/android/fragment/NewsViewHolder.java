package com.zalterel.android.fragment;

import android.support.v7.widget.eo;
import android.view.View;

/**
 * Common base so binding can cast any holder before checking the row type.
 */
public abstract class NewsViewHolder extends eo {
    public NewsViewHolder(View itemView) {
        super(itemView);
    }
}
