package com.zalterel.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the notification list when a new notification has been shown.
 */
final class MainActivityReceiver extends BroadcastReceiver {

    final MainActivity activity;

    MainActivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; any broadcast this receiver gets reloads the whole
        // list.
        activity.notificationFragment.refresh();
    }
}
