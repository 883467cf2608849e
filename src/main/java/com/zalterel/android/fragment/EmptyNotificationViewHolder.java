/*
 * Holds the placeholder row that the notification list shows when there are no notifications.
 */
package com.zalterel.android.fragment;

import android.view.View;

public final class EmptyNotificationViewHolder extends NotificationViewHolderBase {
    public EmptyNotificationViewHolder(View view) {
        super(view);
    }
}
