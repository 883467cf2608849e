/*
 * Finishes an upload for an assignment that has no reply yet. Once all files are uploaded,
 * onFilesUploaded submits a new reply listing them and replaces the progress notification with a
 * success or failure message. When the upload is stopped through complete, onCancelled shows the
 * stored result message instead. Both paths post under the service's notificationId, so the final
 * message takes the place of the progress notification.
 */
package com.zalterel.android.cloud;

import android.app.Notification;
import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.vo.assignment.AssignmentFileUploadResponseItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;

final class ReplyUploadCallback extends UploadCallback
{
	/**
	 * The same object as the base class's service, kept with its concrete type so the assignment,
	 * institution and notification fields can be reached.
	 */
	final UploadAssignmentIntentService assignmentService;
	
	ReplyUploadCallback(final UploadAssignmentIntentService service) {
		super(service);
		this.assignmentService = service;
	}
	
	@Override
	public final void onCancelled() {
		// The base call marks the callback cancelled first. resultMessage is the text that
		// complete stored before calling this method, or empty if onCancelled is called directly.
		super.onCancelled();
		final Notification notification = NotificationHelper.buildProgressNotification(this.assignmentService, this.assignmentService.notificationId, this.resultMessage,
				this.assignmentService.getString(R.string.reply_not_submitted), 0L, 0L, false, false);
		this.assignmentService.notificationManager.notify(this.assignmentService.notificationId, notification);
	}
	
	@Override
	public final void onFilesUploaded(final ArrayList<AssignmentFileUploadResponseItem> attached) {
		// The super call sets cancelled, so any later complete call on this callback is ignored.
		super.onFilesUploaded(attached);
		Log.i("Zalterel", "Creating reply for assignment with ID " + this.assignmentService.assignment.getId());

		try {
			final HttpURLConnection connection = AppConfig.getInstance().submitReply(this.assignmentService.assignment, attached, this.assignmentService.institutionUuid);
			// Only HTTP 201 Created counts as success; any other status, including other 2xx
			// codes, shows the failure message.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
				Log.i("Zalterel", "Successfully submitted reply for assignment with ID " + this.assignmentService.assignment.getId());
				Notification notification = NotificationHelper.buildProgressNotification(this.assignmentService, this.assignmentService.notificationId,
						this.assignmentService.getString(R.string.submitting_reply_to, this.assignmentService.assignment.getTitle()),
						this.assignmentService.getString(R.string.reply_successfully_submitted), 0L, 0L, false, false);
				this.assignmentService.notificationManager.notify(this.assignmentService.notificationId, notification);
			}
			else {
				Log.e("Zalterel", "Could not submit assignment with ID " + this.assignmentService.assignment.getId() + ". Response code: " + connection.getResponseCode());

				Notification notification = NotificationHelper.buildProgressNotification(this.assignmentService, this.assignmentService.notificationId,
						this.assignmentService.getString(R.string.submission_failed),
						this.assignmentService.getString(R.string.reply_not_submitted), 0L, 0L, false, false);
				this.assignmentService.notificationManager.notify(this.assignmentService.notificationId, notification);
			}
		}
		catch (Exception e) {
			// An exception from submitReply or from reading the status gets the same failure
			// notification as a response other than 201.
			Log.e("Zalterel", "Could not submit assignment with ID " + this.assignmentService.assignment.getId() + ". Exception: " + e.getMessage());

			Notification notification = NotificationHelper.buildProgressNotification(this.assignmentService, this.assignmentService.notificationId,
					this.assignmentService.getString(R.string.submission_failed),
					this.assignmentService.getString(R.string.reply_not_submitted), 0L, 0L, false, false);
			this.assignmentService.notificationManager.notify(this.assignmentService.notificationId, notification);
		}
	}
}
