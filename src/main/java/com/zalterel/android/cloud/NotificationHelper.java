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

/**
 * Shared notification builders; the singleton keeps the first context it is given.
 */
public final class NotificationHelper
{
	private static NotificationHelper instance;
	Context context;
	EventMessageFormatter settings;
	Uri notificationSound;

	private NotificationHelper(final Context context) {
		this.context = context;
		settings = EventMessageFormatter.getInstance(this.context);
		// Type 2 is RingtoneManager.TYPE_NOTIFICATION.
		notificationSound = RingtoneManager.getDefaultUri(2);
	}

	public static Notification buildProgressNotification(final Context context, final int notificationId, final String title, final String message, final long max,
									final long actual, final boolean doShowCancel, boolean drawZalterelLogo) {
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setOngoing(drawZalterelLogo);
		notificationBuilder.setSmallIcon(R.drawable.frontericon);
		notificationBuilder.setColor(context.getResources().getColor(R.color.Zalterel_Main_LightBlue));
		// The progress bar is indeterminate unless actual has reached max, e.g. 0 of 0.
		notificationBuilder.setContentTitle(title).setContentText(message).setAutoCancel(max > actual);
		// Byte totals are cast to int, so values above Integer.MAX_VALUE wrap around.
		notificationBuilder.setProgress((int) max, (int) actual, false);
		if (doShowCancel) {
			final String description = context.getString(R.string.cancel);
			final PendingIntent createCancelIntent = BaseUploadService.createCancelIntent(notificationId, context);
			notificationBuilder.addAction(0, description, createCancelIntent);
		}
		return notificationBuilder.build();
	}

	/**
	 * Not synchronized; callers on several threads could create more than one instance.
	 */
	public static NotificationHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	public final Notification buildMessageNotification(final String s, final String ss) {
		String title = Html.fromHtml(s).toString();
		String description = Html.fromHtml(ss).toString();
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		// The empty intent means tapping the notification opens nothing.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		notificationBuilder.setAutoCancel(true).setSmallIcon(R.drawable.frontericon).setSound(notificationSound);
		notificationBuilder.setColor(context.getResources().getColor(R.color.Zalterel_Main_LightBlue));
		notificationBuilder.setContentTitle(title).setContentText(description);
		notificationBuilder.setContentIntent(pendingIntent);
		return notificationBuilder.build();
	}
}
