package com.zalterel.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common type for the two row kinds, so both can be kept in one list.
 */
public class NotificationViewHolderBase extends RecyclerView.ViewHolder {
    public NotificationViewHolderBase(View view) {
        super(view);
    }
}
