/*
 * Marks one notification as read on a background thread when a detail screen opens, using the
 * shared API client from AppConfig. Failures are only logged: NotLoggedInException and
 * ApiException are both caught and the result is null. The screen is therefore never told the
 * outcome.
 */
package com.zalterel.android.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.exception.NotLoggedInException;

/**
 * Background worker that asynchronously marks a notification as read.
 */
final class DetailMarkNotificationReadTask extends AsyncTask<Void, Void, Void> {

    final DetailActivity activity;
    final String notificationId;

    DetailMarkNotificationReadTask(DetailActivity activity, String notificationId) {
        this.activity = activity;
        this.notificationId = notificationId;
    }

    private Void markAsRead() {
        try {
            AppConfig.getInstance().markNotificationRead(notificationId);
        } catch (NotLoggedInException e) {
            Log.e("Zalterel", "Cannot mark notification " + notificationId + " as read, the user must log in again");
        } catch (ApiException e) {
            Log.e("Zalterel", "Failed to mark notification " + notificationId + " as read: " + e.getMessage());
        }
        // AsyncTask with a Void result requires returning null.
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return markAsRead();
    }
}
