/*
 * Uploads files to the user's My documents area, each through its own asynchronous request with
 * its own notification. onHandleIntent first checks that every URI can be opened. For each file it
 * then creates a DocumentUploadState, posts an ongoing progress notification with a cancel action,
 * registers the id and starts uploadFileAsync with a DocumentUploadListener. A cancel tap reaches
 * cancelNotification through onStartCommand, which dismisses the notification and flags the
 * matching states as cancelled. Failures when starting an upload, and those passed in through
 * onUploadFailed, end in handleUploadFailure, which replaces the notification with a message and
 * unregisters its id.
 */
package com.zalterel.android.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.exception.ForbiddenException;
import com.zalterel.android.model.exception.UploadCancelledException;
import com.zalterel.android.model.http.HttpUtils;
import com.zalterel.android.model.vo.file.UriMetadata;
import com.zalterel.android.util.UriMetadataReader;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadMyDocumentsIntentService extends BaseUploadService
{
	/**
	 * Every started upload is added here, so that cancelNotification can find it by notification
	 * id.
	 */
	private ArrayList<DocumentUploadState> documents = new ArrayList<DocumentUploadState>();
	private NotificationHelper notificationHelper;
	NotificationManager notificationManager;
	private String institutionUuid;

	public UploadMyDocumentsIntentService() {
		super(UploadMyDocumentsIntentService.class.getSimpleName());
	}

	/**
	 * The final flag keeps the notification ongoing; no cancel action is added.
	 */
	static void notifyProgress(final UploadMyDocumentsIntentService service, final int notificationId, final String title,
							   final String message, final long total, final long progress) {
		service.notificationManager.notify(notificationId,
				NotificationHelper.buildProgressNotification(service, notificationId, title, message, total, progress, false, true));
	}

	/**
	 * A static entry that forwards to the private failure handler of the given service instance.
	 */
	static void onUploadFailed(final UploadMyDocumentsIntentService service, final DocumentUploadState documentUploadState, final Exception e) {
		service.handleUploadFailure(documentUploadState, e);
	}

	private void handleUploadFailure(final DocumentUploadState documentUploadState, final Exception e) {
		String label;
		String internalText;
		// A set cancelled flag counts as cancellation whatever the exception type, and the flag is
		// set in either case.
		if (e instanceof UploadCancelledException || documentUploadState.cancelled) {
			label = getString(R.string.upload_cancelled);
			internalText = "Upload was cancelled by the user: " + documentUploadState.toString();
			documentUploadState.cancelled = true;
		}
		else if (e instanceof ForbiddenException) {
			label = getString(R.string.upload_failed_my_documents_disabled);
			internalText = "Failed to upload " + documentUploadState.metadata.getFileName()
					+ " to My documents. Feature disabled for institution " + institutionUuid
					+ " and notification id of " + documentUploadState.notificationId;
		}
		else {
			label = getString(R.string.upload_failed);
			internalText = String.format("Failed to upload %1$s (%2$s bytes) to My documents: %3$s",
					documentUploadState.metadata.getFileName(),
					Long.toString(documentUploadState.metadata.getFileSize()),
					e.getMessage());
		}
		// The label is the title and the file name the text; posting under the upload's id
		// replaces its progress notification.
		final Notification notification = NotificationHelper.getInstance(this).buildMessageNotification(label, documentUploadState.metadata.getFileName());
		notificationManager.notify(documentUploadState.notificationId, notification);
		removeNotificationId(documentUploadState.notificationId);
		Log.e("Zalterel", internalText);
	}

	@Override
	public final synchronized void cancelNotification(final int notificationId) {
		// After the base call has dismissed the notification and removed the id, every state
		// carrying this id is flagged cancelled, including duplicates.
		super.cancelNotification(notificationId);
		final Iterator<DocumentUploadState> iterator = documents.iterator();
		while (iterator.hasNext()) {
			final DocumentUploadState documentUploadState = iterator.next();
			if (documentUploadState.notificationId == notificationId) {
				documentUploadState.cancelled = true;
			}
		}
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		super.onHandleIntent(intent);
		if (intent == null) {
			return;
		}
		// Cancel intents were already handled in onStartCommand, so nothing more is done here.
		if (hasNotificationId(intent)) {
			return;
		}
		final Bundle extras = intent.getExtras();
		final ArrayList<Uri> uris = extras.getParcelableArrayList("URIS");
		if (uris == null) {
			Log.e("Zalterel", "Cannot start uploading to My Documents, no URIs provided");
		}
		else {
			institutionUuid = extras.getString("INSTITUTION_UUID");
			notificationHelper = NotificationHelper.getInstance(this);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Filled with the API base, the institution UUID and the user UUID, so every file in
			// this intent goes to the same address.
			final String address = AppConfig.getInstance().config
					.formatProperty("url.upload", AppConfig.getInstance().config.getProperty("url.api.base"), institutionUuid, AppConfig.getInstance().institutionStore.user.getUuid());
			final AtomicInteger atomicInteger = new AtomicInteger();
			// Reads the same "URIS" extra again: receivedUris drives the pre-check and uris drives
			// the upload loop.
			final ArrayList<Uri> receivedUris = extras.getParcelableArrayList("URIS");
			if (receivedUris == null) {
				Log.e("Zalterel", "FileList was null when trying to upload to my documents.");
			}
			else {
				final HashMap<Uri, UriMetadata> metamap = new HashMap<Uri, UriMetadata>(receivedUris.size());
				final Iterator<Uri> metaIterator = receivedUris.iterator();
				while (metaIterator.hasNext()) {
					final Uri uri = metaIterator.next();
					metamap.put(uri, UriMetadataReader.fromUri(uri, this.getContentResolver()));
					// Only checks that each file can be opened, and closes it; the stream used for the
					// upload is opened again later.
					try {
						IOUtils.closeQuietly(this.getContentResolver().openInputStream(uri));
					}
					catch (FileNotFoundException ex) {
						Log.e(
								"Zalterel",
								"Could not read " + metamap.get(uri).getFileName() + ": "
										+ ex.getMessage());
						// One unreadable file stops the whole intent before any upload starts,
						// leaving only a log entry.
						return;
					}
				}

				showToast(getString(R.string.upload_started));

				Iterator<Uri> uriIterator = uris.iterator();
				while(uriIterator.hasNext()) {
					final Uri uri = uriIterator.next();
					final String nanoTime = String.valueOf(System.nanoTime());
					// The two ints are summed before the string is appended. For example, index 0
					// with counter 1 and a nanoTime ending in 987654321 gives "1" followed by
					// "5432", so the id is 15432. indexOf returns the first match, so a repeated
					// URI reuses the first index.
					final int notificationId = Integer.valueOf(
							uris.indexOf(uri) + atomicInteger.incrementAndGet() + nanoTime.substring(nanoTime.length() - 5, nanoTime.length() - 1));
					final DocumentUploadState documentUploadState = new DocumentUploadState(this, notificationId, uri, address, metamap.get(uri));
					documents.add(documentUploadState);
					// A maximum of 100 with progress 0 starts the bar empty; the last two flags
					// add a cancel action and keep the notification ongoing.
					final Notification notification = NotificationHelper.buildProgressNotification(this, documentUploadState.notificationId, getString(R.string.uploading),
							documentUploadState.metadata.getFileName(), 100L, 0L, true, true);
					notificationManager.notify(documentUploadState.notificationId, notification);
					addNotificationId(documentUploadState.notificationId);
					Log.i("Zalterel", "Uploading document: " + documentUploadState.toString());
					InputStream stream = null;
					try {
						ApiClient api = AppConfig.getInstance();
						final String uploadAddress = documentUploadState.uploadAddress;
						stream = this.getContentResolver().openInputStream(documentUploadState.uri);
						final DocumentUploadListener documentUploadListener = new DocumentUploadListener(this, documentUploadState);
						String BOUNDARY = "===" + System.currentTimeMillis() + "===";
						// When the upload starts, the stream stays open here and the loop goes on
						// to the next file; only a failure to start closes the stream and reports
						// through handleUploadFailure.
						HttpUtils.uploadFileAsync(api.httpClient.openMultipartConnection(uploadAddress, BOUNDARY), BOUNDARY, stream, documentUploadState.metadata, documentUploadListener);
					}
					catch (Exception e) {
						IOUtils.closeQuietly(stream);
						handleUploadFailure(documentUploadState, e);
					}
				}
			}
		}
	}
}
