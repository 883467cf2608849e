/*
 * Receives the clicked row view and its notification when a notification row is tapped.
 */
package com.zalterel.android.fragment;

import android.view.View;

import com.zalterel.android.model.vo.notification.Notification;

public interface NotificationClickListener {
    void onNotificationClick(View view, Notification notification);
}
