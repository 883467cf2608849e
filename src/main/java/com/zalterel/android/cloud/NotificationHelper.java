/*
 * Builds the notifications used by the cloud message and upload services. A lazily created
 * singleton holds the context, event formatter and default notification sound used for message
 * notifications. The static progress builder takes its context on each call and can attach a
 * cancel action that routes back to the upload service.
 */
package com.zalterel.android.cloud;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.text.Html;

import com.zalterel.android.R;
import com.zalterel.android.util.EventMessageFormatter;

public final class NotificationHelper
{
	/**
	 * Set once by getInstance; later calls return it unchanged and keep the context passed first,
	 * whatever context they pass.
	 */
	private static NotificationHelper instance;
	Context context;
	EventMessageFormatter messageFormatter;
	Uri notificationSound;

	private NotificationHelper(final Context context) {
		this.context = context;
		messageFormatter = EventMessageFormatter.getInstance(this.context);
		notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	public static Notification buildProgressNotification(final Context context, final int notificationId, final String title, final String message, final long max,
									final long actual, final boolean doShowCancel, boolean ongoing) {
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setOngoing(ongoing);
		notificationBuilder.setSmallIcon(R.drawable.frontericon);
		notificationBuilder.setColor(context.getResources().getColor(R.color.Zalterel_Main_LightBlue));
		// Auto-cancel is on only while progress is below its maximum. Final notifications pass 0
		// and 0, so they are not auto-cancelled.
		notificationBuilder.setContentTitle(title).setContentText(message).setAutoCancel(max > actual);
		// The byte counts are narrowed to int for the builder; with both at 0 no progress bar is
		// shown.
		notificationBuilder.setProgress((int) max, (int) actual, false);
		if (doShowCancel) {
			final String cancelLabel = context.getString(R.string.cancel);
			final PendingIntent cancelIntent = BaseUploadService.createCancelIntent(notificationId, context);
			notificationBuilder.addAction(0, cancelLabel, cancelIntent);
		}
		return notificationBuilder.build();
	}

	public static NotificationHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	public final Notification buildMessageNotification(final String htmlTitle, final String htmlDescription) {
		String title = Html.fromHtml(htmlTitle).toString();
		String description = Html.fromHtml(htmlDescription).toString();
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		// Uses request code 0 and an Intent that names no component, so every message notification
		// shares this same pending intent.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		notificationBuilder.setAutoCancel(true).setSmallIcon(R.drawable.frontericon).setSound(notificationSound);
		notificationBuilder.setColor(context.getResources().getColor(R.color.Zalterel_Main_LightBlue));
		notificationBuilder.setContentTitle(title).setContentText(description);
		notificationBuilder.setContentIntent(pendingIntent);
		return notificationBuilder.build();
	}
}
