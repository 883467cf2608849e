/*
 * Reports the progress, cancellation and failure of uploading one file of an assignment reply,
 * acting as the model-layer upload callback. Progress is drawn on the owning service's
 * notification as a running byte total. The upload counts as cancelled once the service no longer
 * tracks its notification id. Errors release that id and pass a user-facing message to the
 * cloud-level callback through complete.
 */
package com.zalterel.android.cloud;

import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.model.exception.ForbiddenException;
import com.zalterel.android.model.exception.UploadCancelledException;
import com.zalterel.android.model.http.UploadCallback;
import com.zalterel.android.model.vo.file.UriMetadata;

final class AssignmentFileUploadListener implements UploadCallback {
    final UploadAssignmentIntentService service;
    final UriMetadata metadata;
    /**
     * totalBytes and baseBytes are fixed offsets for the progress bar: baseBytes is added to this
     * file's own byte count, and totalBytes is the bar's maximum.
     */
    final long totalBytes;
    final long baseBytes;
    final com.zalterel.android.cloud.UploadCallback listener;

    AssignmentFileUploadListener(UploadAssignmentIntentService uploadAssignmentIntentService, UriMetadata uriMetadata, long totalBytesToUpload,
                                 long totalBytesUploaded, com.zalterel.android.cloud.UploadCallback callback) {
        this.service = uploadAssignmentIntentService;
        this.metadata = uriMetadata;
        this.totalBytes = totalBytesToUpload;
        this.baseBytes = totalBytesUploaded;
        this.listener = callback;
    }

    @Override
    public final void onSuccess() {
        Log.i("Zalterel", "Successfully uploaded " + this.metadata.getFileName() +
                " for assignment with ID " + this.service.assignment.getId());
    }

    @Override
    public final void onProgress(long fileSize, long bytesUploaded) throws UploadCancelledException {
        // A missing id ends the upload: complete reports the cancellation first, then the thrown
        // exception aborts the transfer.
        if (!this.service.containsNotificationId(this.service.notificationId)) {
            this.listener.complete(this.service.getResources().getString(R.string.upload_cancelled));
            throw new UploadCancelledException();
        }
        // Progress is cumulative. With totalBytes 1000 and baseBytes 400, 150 bytes of this file
        // show as 550 of 1000.
        this.service.showProgressNotification(this.service.getString(R.string.submitting_reply_to,
                        this.service.assignment.getTitle()),
                this.service.getString(R.string.uploading_file_name, this.metadata.getFileName()),
                this.totalBytes,
                this.baseBytes + bytesUploaded);
    }

    @Override
    public final void onError(Exception exception) {
        String logMessage;
        String userFriendlyMessage;
        // The exception type picks the user message. Anything other than cancellation or a
        // forbidden response gets the generic failure text, and the log records the file size and
        // exception message.
        if (exception instanceof UploadCancelledException) {
            userFriendlyMessage = this.service.getString(R.string.upload_cancelled);
            logMessage = "Upload was cancelled by the user from the notification dismiss button on the device.";
        } else if (exception instanceof ForbiddenException) {
            userFriendlyMessage = this.service.getString(R.string.upload_failed_my_documents_disabled);
            logMessage = "Failed to upload " + this.metadata.getFileName() + " to assignments. Feature disabled for institution " + this.service.institutionUuid;
        } else {
            userFriendlyMessage = this.service.getString(R.string.upload_failed);
            logMessage = String.format("Failed to upload %1$s (%2$s bytes) to assignments: %3$s",
                    this.metadata.getFileName(), Long.toString(this.metadata.getFileSize()), exception.getMessage());
        }
        // The notification id is released on every error, cancelled or not, before the message is
        // passed on.
        this.service.removeNotificationId(this.service.notificationId);
        Log.e("Zalterel", logMessage);
        this.listener.complete(userFriendlyMessage);
    }
}
