package com.zalterel.android.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives rows press feedback and always lets the click go through.
 */
final class NotificationTouchListener implements View.OnTouchListener {
    final NotificationViewHolder holder;

    NotificationTouchListener(NotificationViewHolder notificationViewHolder) {
        this.holder = notificationViewHolder;
    }

    // Highlights the row while pressed or moved, restores it otherwise
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Any other action, such as up or cancel, restores the read-state colour.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            this.holder.notificationView.setBackgroundColor(NotificationViewHolder.highlightColor);
        } else {
            this.holder.updateReadState();
        }
        // Returning false leaves the event unconsumed, so the row's click listener still fires.
        return false;
    }
}
