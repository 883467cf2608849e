/*
 * Common holder type, so the adapter can keep placeholder rows and notification rows in one list.
 */
package com.zalterel.android.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class NotificationViewHolderBase extends RecyclerView.ViewHolder {
    public NotificationViewHolderBase(View view) {
        super(view);
    }
}
