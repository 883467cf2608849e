/*
 * Marks one notification as read on a background thread for the assignment detail screen, using
 * the shared client from AppConfig. NotLoggedInException is logged at info level and ApiException
 * at error level. Neither reaches the activity, and the task always returns null.
 */
package com.zalterel.android.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.exception.NotLoggedInException;

final class MarkNotificationReadTask extends AsyncTask<Void, Void, Void> {

    final DetailAssignmentActivity activity;
    final String notificationId;

    MarkNotificationReadTask(DetailAssignmentActivity activity, String notificationId) {
        this.activity = activity;
        this.notificationId = notificationId;
    }

    private Void markAsRead() {
        try {
            AppConfig.getInstance().markNotificationRead(notificationId);
        } catch (NotLoggedInException e) {
            Log.i("Zalterel", "The user must log in again");
        } catch (ApiException e) {
            Log.e("Zalterel", "Failed to mark notification " + notificationId + " as read: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return markAsRead();
    }
}
