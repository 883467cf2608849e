/*
 * Turns a received cloud message into a system notification. The JSON "payload" extra is parsed
 * into a CloudMessage; if that fails, a plain notification is built from the "title" and
 * "description" extras. A parsed message for another user is dropped. Otherwise news messages are
 * looked up through AppConfig and other types fetch the full notification from the API, and the
 * result becomes a notification whose tap opens the matching detail screen. Any error while
 * building that detailed notification falls back to the plain one, and the receiver's wake lock is
 * released through completeWakefulIntent.
 */
package com.zalterel.android.cloud;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.activity.DetailAssignmentActivity;
import com.zalterel.android.activity.DetailAssignmentNotificationActivity;
import com.zalterel.android.activity.DetailDownloadActivity;
import com.zalterel.android.activity.DetailNewsActivity;
import com.zalterel.android.activity.DetailTestActivity;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.EventLogger;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.notification.NotificationApi;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.model.vo.pushnotification.CloudMessage;
import com.zalterel.android.model.vo.user.Institution;
import com.zalterel.android.util.DateFormatter;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonParseException;

/**
 * Handles notifications from Google Cloud Messaging.
 */
public class CloudMessageIntentService extends IntentService
{
	public CloudMessageIntentService() {
		super(CloudMessageIntentService.class.getSimpleName());
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		Log.i("Zalterel", "Notification received, began processing.");
		EventLogger.getInstance();
		EventLogger.logEvent("Notification received");
		if (intent == null) {
			Log.e("Zalterel", "Notification intent was null, stopped processing. Unable to display notification.");
		}
		else {
			final Bundle bundle = intent.getExtras();
			final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			final NotificationHelper notificationHelper = NotificationHelper.getInstance(this);
			final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// An empty bundle, a message type other than "gcm" or a missing or empty payload posts
			// nothing, but still reaches completeWakefulIntent below.
			if (bundle != null && !bundle.isEmpty()) {
				final String messageType = gcm.getMessageType(intent);
				if ("gcm".equals(messageType)) {
					final String payload = intent.getStringExtra("payload");
					if (payload != null && payload.length() > 0) {
						CloudMessage parsed;
						try {
							// A JsonParseException is turned into null, so malformed JSON takes
							// the same plain-notification branch as a null result.
							parsed = GsonFactory.getGsonObject().fromJson(payload, CloudMessage.class);
						}
						catch (final JsonParseException e) {
							parsed = null;
						}
						final CloudMessage cloudMessage = parsed;
						Notification notification;
						if (cloudMessage == null) {
							notification = notificationHelper.buildMessageNotification(bundle.getString("title"), bundle.getString("description"));
						}
						// Create intent
						else {
							// A message addressed to another user gets no notification; the
							// wakeful intent is still completed before the early return.
							if (!AppConfig.getInstance().institutionStore.user.getUuid().equals(cloudMessage.getPersonUuid())) {
								CloudMessageBroadcastReceiver.completeWakefulIntent(intent);
								return;
							}
							try {
								Intent linkIntent;
								// The title stays empty for assignment and test types, because
								// only news and zip-ready messages set it before the event
								// formatter runs.
								String title = "";
								String description;
								String date;

								// News messages are resolved locally: with a known institution
								// through getNewsItem, and otherwise through the generic lookup
								// keyed by the institution UUID. Their date comes from the item's
								// activeFrom field, while other types use the event's openUntil.
								if (cloudMessage.getType().startsWith("news")) {
									NewsItem newsItem;
									Institution inst = AppConfig.getInstance().findInstitution(cloudMessage.getInstitutionUuid());
									if (inst == null) {
										newsItem = AppConfig.getInstance().getGenericNewsItem(cloudMessage.getResourceId(), cloudMessage.getInstitutionUuid());
									}
									else {
										newsItem = AppConfig.getInstance().getNewsItem(cloudMessage.getResourceId(), inst);
									}
									linkIntent = new Intent(notificationHelper.context, DetailNewsActivity.class);
									linkIntent.putExtra("COMPLETE_ITEM", GsonFactory.getGsonObject().toJson(newsItem));
									title = newsItem.getNewsTitle();
									description = newsItem.getNewsText();
									date = DateFormatter.formatDateWithoutYear(notificationHelper.context, newsItem.getActiveFrom());
								}
								else {
									// Non-news types need a network round trip. The notification
									// URL is built from the message id and the current user's
									// UUID, and the response is parsed into the API notification
									// model.
									final ApiClient apiClient = AppConfig.getInstance();
									final String notificationId = cloudMessage.getId();
									ApiClient.LOGGER.info("Retrieving notification with UUID: " + notificationId);
									final String notificationUrl = apiClient.config.getNotificationUrl(notificationId, apiClient.institutionStore.user.getUuid());
									final com.zalterel.android.model.vo.notification.Notification apiNotification = NotificationApi.parseNotification(apiClient.httpClient.get(notificationUrl));
									date = DateFormatter.formatDateWithoutYear(notificationHelper.context, apiNotification.getEvent().getOpenUntil());
									// The exact zip-ready match is tested first, so a zip-ready
									// message opens the download screen even though its type also
									// starts with "assignment".
									if (cloudMessage.getType().equals("assignment.zipready")) {
										linkIntent = new Intent(notificationHelper.context, DetailDownloadActivity.class);
										title = apiNotification.getTitle();
										description = apiNotification.getDescription();
									}
									else if (cloudMessage.getType().startsWith("assignment")) {
										description = apiNotification.getTitle();
										// With no institution UUID no assignment can be looked up,
										// so the notification-only detail screen is used. With
										// one, the assignment is fetched and passed on as JSON.
										if (cloudMessage.getInstitutionUuid() == null || cloudMessage.getInstitutionUuid().isEmpty()) {
											linkIntent = new Intent(notificationHelper.context, DetailAssignmentNotificationActivity.class);
										}
										else {
											linkIntent = new Intent(notificationHelper.context, DetailAssignmentActivity.class);
											Assignment assignment = AppConfig.getInstance().getAssignment(cloudMessage.getResourceId(), cloudMessage.getInstitutionUuid());
											linkIntent.putExtra("ASSIGNMENT_OBJECT", GsonFactory.getGsonObject().toJson(assignment));
										}
									}
									else if (cloudMessage.getType().startsWith("assessment-test")) {
										linkIntent = new Intent(notificationHelper.context, DetailTestActivity.class);
										description = apiNotification.getTitle();
									}
									else {
										// An unknown type throws here and lands in the catch
										// below, which gives the plain notification.
										throw new RuntimeException("Unrecognized event type: " + cloudMessage.getType());
									}
									linkIntent.putExtra("COMPLETE_ITEM", GsonFactory.getGsonObject().toJson(apiNotification));
								}
								linkIntent.putExtra("NOTIFICATION_ID", cloudMessage.getId());
								// The request code is the message id parsed as an int, so each id
								// keeps its own pending intent, and FLAG_UPDATE_CURRENT refreshes
								// its extras. An id that is not a decimal int throws
								// NumberFormatException and falls back to the plain notification.
								final PendingIntent pendingIntent = PendingIntent.getActivity(
										notificationHelper.context,
										Integer.valueOf(cloudMessage.getId()),
										linkIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
								// The event formatter builds the title from the type, title and
								// date, and both strings then have their HTML converted to plain
								// text.
								title = Html.fromHtml(notificationHelper.messageFormatter.textForEvent(cloudMessage.getType(), title, date)).toString();
								description = Html.fromHtml(description).toString();

								final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notificationHelper.context);
								notificationBuilder.setAutoCancel(true).setSmallIcon(R.drawable.frontericon).setSound(notificationHelper.notificationSound);
								notificationBuilder.setColor(notificationHelper.context.getResources().getColor(R.color.Zalterel_Main_LightBlue));
								notificationBuilder.setContentTitle(title).setContentText(description);
								notificationBuilder.setContentIntent(pendingIntent);
								notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
								notificationBuilder.setWhen(0L); // Do not show a time stamp
								notification = notificationBuilder.build();
							}
							catch (final Exception e) {
								Log.e("Zalterel", "Failed to create a detailed notification: " + e.toString());
								notification = notificationHelper.buildMessageNotification(bundle.getString("title"), bundle.getString("description"));
							}
						}
						// Issue notification
						notificationManager.notify((int) System.currentTimeMillis(), notification);

						// Sent after every posted notification, including the plain fallback.
						final Intent shownIntent = new Intent();
						shownIntent.setAction("com.zalterel.notification_shown_zalterel");
						sendBroadcast(shownIntent);
					}
				}
			}
			// Releases what the receiver set up for this intent, whatever became of the message.
			CloudMessageBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
