/*
 * Uploads a list of files to an assignment, then hands the uploaded file descriptions to a
 * callback that creates or extends the reply. onHandleIntent reads the URIs, institution UUID and
 * assignment JSON from the extras and picks a callback by whether the assignment already has a
 * reply. uploadFiles opens every stream first, then uploads the files one by one under a progress
 * notification with a cancel action. It passes the parsed responses to the callback only if
 * nothing failed. Failures and cancellation go through UploadCallback.complete, which keeps only
 * the first result message.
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
import com.zalterel.android.model.http.HttpUtils;
import com.zalterel.android.model.http.ApiConfig;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.assignment.AssignmentFileUploadResponse;
import com.zalterel.android.model.vo.assignment.AssignmentFileUploadResponseItem;
import com.zalterel.android.model.vo.assignment.AssignmentReply;
import com.zalterel.android.model.vo.file.UriMetadata;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.util.UriMetadataReader;
import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class UploadAssignmentIntentService extends BaseUploadService
{
	/**
	 * The fields without private are read by ReplyUploadCallback and notifyResult, and are set
	 * anew for each intent in onHandleIntent.
	 */
	String institutionUuid;
	Assignment assignment;
	private UploadCallback uploadCallback;
	private ArrayList<Uri> uris;
	private NotificationHelper notificationHelper;
	/**
	 * One id per upload; the progress notification, the cancel intent and the final message all
	 * use it, so each replaces the one before.
	 */
	int notificationId;
	NotificationManager notificationManager;

	public UploadAssignmentIntentService() {
		super(UploadAssignmentIntentService.class.getSimpleName());
	}

	/**
	 * Replaces the upload notification with a final, non-cancellable message.
	 */
	static void notifyResult(final UploadAssignmentIntentService service, final String title, final String message) {
		service.notificationManager.notify(service.notificationId,
				NotificationHelper.buildProgressNotification(service, service.notificationId, title, message, 0L, 0L, false, false));
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		super.onHandleIntent(intent);

		if (intent != null) {
			if (hasNotificationId(intent)) {
				// A cancel intent stops the current callback with the cancelled message;
				// onStartCommand has already dismissed the notification.
				uploadCallback.complete(getResources().getString(R.string.upload_cancelled));
			}
			else {
				final Bundle bundle = intent.getExtras();
				uris = bundle.getParcelableArrayList("URIS");
				institutionUuid = bundle.getString("INSTITUTION_UUID");
				assignment = new Gson().fromJson(bundle.getString("ASSIGNMENT"), Assignment.class);

				String time = Long.toString(System.currentTimeMillis());
				// Takes the last six digits of the millisecond time and adds 7500. For a time
				// ending in 123456 the id is 130956, and any result lies between 7500 and 1007499.
				notificationId = 7500 + Integer.valueOf(time.substring(time.length() - 6));
				// The id goes into the shared list, from which cancelNotification removes it
				// again.
				addNotificationId(notificationId);
				notificationHelper = NotificationHelper.getInstance(this);
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// For an assignment with a reply, the files are added to its first reply;
				// otherwise ReplyUploadCallback creates a new reply after the upload.
				if (assignment.isReplied()) {
					final AssignmentReply assignmentReply = assignment.getReplies()[0];
					Log.i("Zalterel", "Will add files to the reply with id " + assignmentReply.getId() + " for assignment with ID " + assignment.getId());
					uploadCallback = new AssignmentReplyUploadListener(this, assignmentReply);
					uploadFiles(uploadCallback);
				}
				else {
					Log.i("Zalterel", "Will create a new reply for assignment with ID " + assignment.getId());
					uploadCallback = new ReplyUploadCallback(this);
					uploadFiles(uploadCallback);
				}
			}
		}
	}

	private void uploadFiles(final UploadCallback callback) {
		final ApplicationUser me = AppConfig.getInstance().institutionStore.user;
		final ApiConfig appConfig = AppConfig.getInstance().config;
		// The configured template is filled with the API base, the institution UUID, the user UUID
		// and the assignment id, in that order.
		final String address = appConfig.formatProperty("url.assignments.uploads",
				appConfig.getProperty("url.api.base"),
				institutionUuid,
				me.getUuid(),
				String.valueOf(assignment.getId()));

		String response = "";
		long completeTotalBytes = 0;
		long completeUploadedBytes = 0;
		// Metadata and streams are gathered for every file before any upload starts. This gives
		// the byte total for the progress bar, and an unreadable file stops the job before
		// anything is sent.
		final HashMap<Uri, UriMetadata> metamap = new HashMap<Uri, UriMetadata>(uris.size());
		final HashMap<Uri, InputStream> streamMap = new HashMap<Uri, InputStream>(uris.size());
		final Iterator<Uri> iterator = uris.iterator();
		while (iterator.hasNext()) {
			final Uri uri = iterator.next();
			UriMetadata metadata = UriMetadataReader.fromUri(uri, getContentResolver());
			completeTotalBytes += metadata.getFileSize();
			metamap.put(uri, metadata);
			try {
				final InputStream stream = getContentResolver().openInputStream(uri);
				streamMap.put(uri, stream);
			}
			catch (FileNotFoundException ex) {
				Log.e("Zalterel", "Could not read " + metamap.get(uri).getFileName() + ": " + ex.getMessage());
				// The failure goes through complete, whose onCancelled posts it, and the streams
				// opened so far are closed.
				callback.complete(getResources().getString(R.string.upload_failed));
				closeStreams(streamMap);
				return;
			}
		}

		showToast(getString(R.string.upload_started));
		final ArrayList<AssignmentFileUploadResponseItem> assignmentFileUploadResponseItems = new ArrayList<AssignmentFileUploadResponseItem>();

		for (int i = 0; i < uris.size(); i++) {
			// Checked before each file, so a cancellation or an earlier failure skips the
			// remaining files.
			if (callback.completed) {
				break;
			}
			final UriMetadata meta = metamap.get(uris.get(i));

			String notificationText = getString(R.string.uploading_file_name, meta.getFileName());
			String replyString = getString(R.string.submitting_reply_to, assignment.getTitle());
			// The bar compares the bytes of the files already finished against the total; the
			// listener is given both counts along with the file metadata.
			showProgressNotification(replyString, notificationText, completeTotalBytes, completeUploadedBytes);

			Log.i("Zalterel",
					String.format(
							"Starting to upload %s (%d bytes) to assignment '%s' (ID %s)",
							meta.getFileName(),
							meta.getFileSize(),
							assignment.getTitle(),
							assignment.getId()));
			final AssignmentFileUploadListener assignmentFileUploadListener = new AssignmentFileUploadListener(
					this, meta, completeTotalBytes, completeUploadedBytes, callback);
			try {
				ApiClient api = AppConfig.getInstance();
				final InputStream stream = streamMap.get(uris.get(i));
				// Each request gets its own boundary, built from the current time, to separate the
				// multipart body parts.
				String BOUNDARY = "===" + System.currentTimeMillis() + "===";
				// uploadFile returns the response body as a string, which is parsed below only if
				// the callback is still not completed.
				response = HttpUtils.uploadFile(api.httpClient.openMultipartConnection(address, BOUNDARY), BOUNDARY, stream, meta, assignmentFileUploadListener);
			}
			catch (Exception e) {
				Log.e("Zalterel", "Unhandled error uploading " + meta.getFileName() + ": " + e.getMessage());
				callback.complete(getResources().getString(R.string.upload_failed));

			}
			// If anything completed the callback during this file, the remaining files are skipped
			// and the streams are closed.
			if (callback.completed) {
				Log.w("Zalterel", "Interrupting submission of assignment with ID " + assignment.getId());
				closeStreams(streamMap);
				return;
			}
			else {
				try {
					final AssignmentFileUploadResponse uploadResponse = GsonFactory.getGsonObject().fromJson(response, AssignmentFileUploadResponse.class);
					final AssignmentFileUploadResponseItem[] files = uploadResponse.get_embedded().getFiles();
					// One response can list several files, and all of them join the list handed to
					// the callback.
					Collections.addAll(assignmentFileUploadResponseItems, files);
				}
				catch (Exception ex) {
					Log.d("Zalterel", "Failed to parse assignment file response: " + ex.getMessage());
					// The file would be left out of the reply, so the upload counts as failed.
					callback.complete(getResources().getString(R.string.upload_failed));
				}
				// The file's bytes are counted even after a parse failure, but the next pass then
				// stops at the completed check.
				completeUploadedBytes += meta.getFileSize();
			}
		}

		closeStreams(streamMap);
		// onFilesUploaded runs only when nothing failed or was cancelled and at least one file
		// description came back; an empty URI list sends nothing.
		if (callback.completed || callback.cancelled || assignmentFileUploadResponseItems.size() == 0) {
			Log.e("Zalterel", "Upload process interrupted. Either no file upload information was received or the user was already notified of another failure.");
		}
		else {
			callback.onFilesUploaded(assignmentFileUploadResponseItems);
		}
	}

	/** Closes what is still open of the streams opened for the upload. */
	private static void closeStreams(final HashMap<Uri, InputStream> streams) {
		for (final InputStream opened : streams.values()) {
			IOUtils.closeQuietly(opened);
		}
	}

	/**
	 * Ongoing and with a cancel action, unlike the final notification from notifyResult.
	 */
	final void showProgressNotification(final String title, final String message, final long total, final long progress) {
		final Notification notification = NotificationHelper.buildProgressNotification(this, notificationId, title, message, total, progress, true, true);
		notificationManager.notify(notificationId, notification);
	}
}
