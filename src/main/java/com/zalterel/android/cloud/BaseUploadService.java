/*
 * Tracks upload notifications and routes taps on their cancel action back to the service that
 * posted them. createCancelIntent builds a one-shot service intent that carries the notification
 * id. onStartCommand looks for that extra before the intent is queued, and cancelNotification then
 * drops the id from the shared list and dismisses the notification. Subclasses register ids with
 * addNotificationId when they post a notification, and may override cancelNotification to stop
 * their own work.
 */
package com.zalterel.android.cloud;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class BaseUploadService extends IntentService
{
	/**
	 * One list for the whole process, shared by every instance of every subclass, and it allows
	 * duplicates.
	 */
	private static volatile ArrayList<Integer> notificationIds = new ArrayList<Integer>();

	public BaseUploadService(String name) {
		super(name);
	}

	/**
	 * Targets the context's own class, so the cancel intent comes back to the same upload service;
	 * one-shot, so it fires only once. The notification id is the request code, so each
	 * notification keeps its own cancel intent and extras.
	 */
	public static final PendingIntent createCancelIntent(final int notificationId, final Context context) {
		final Intent intent = new Intent(context, context.getClass());
		intent.putExtra("notification_id", notificationId);
		return PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	public synchronized void cancelNotification(final int notificationId) {
		removeNotificationId(notificationId);
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	protected final void showToast(final String message) {
		new Handler(Looper.getMainLooper()).post(new ToastRunnable(this, message));
	}

	/**
	 * An id of -1 is treated the same as a missing extra.
	 */
	public final synchronized boolean hasNotificationId(final Intent intent) {
		return intent.getExtras().containsKey("notification_id") && intent.getExtras().getInt("notification_id") != -1;
	}

	/**
	 * Removes only the first matching entry; an id that is not in the list leaves the list
	 * unchanged. Each element is unboxed to int for the comparison.
	 */
	public final synchronized void removeNotificationId(final int notificationId) {
		int index = -1;
		for (int i = 0; i < notificationIds.size(); i++) {
			if (notificationIds.get(i) == notificationId) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			notificationIds.remove(index);
		}
	}

	public final synchronized void addNotificationId(final int notificationId) {
		notificationIds.add(notificationId);
	}

	public final synchronized boolean containsNotificationId(final int notificationId) {
		return notificationIds.contains(notificationId);
	}

	/**
	 * Does nothing, so subclasses that call super here get no side effects.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread before the intent is queued for onHandleIntent, so a cancel tap
		// dismisses the notification at once instead of after the queued work.
		if (hasNotificationId(intent)) {
			cancelNotification(intent.getExtras().getInt("notification_id"));
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
