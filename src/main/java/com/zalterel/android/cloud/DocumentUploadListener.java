/*
 * Connects one My documents file upload to its notification. A shared DocumentUploadState carries
 * the notification id, file metadata and cancelled flag between callbacks. Progress updates the
 * service's progress notification, and a missing notification id marks the upload cancelled and
 * aborts it. Success replaces the notification with a completion message unless the upload was
 * cancelled.
 */
package com.zalterel.android.cloud;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.model.exception.UploadCancelledException;
import com.zalterel.android.model.http.UploadCallback;

final class DocumentUploadListener implements UploadCallback {
    final UploadMyDocumentsIntentService service;
    final DocumentUploadState state;

    DocumentUploadListener(UploadMyDocumentsIntentService service, DocumentUploadState state) {
        this.service = service;
        this.state = state;
    }

    @Override
    public final void onSuccess() {
        // The flag set in onProgress stops a success that arrives after cancellation from posting
        // a notification for an id the service no longer tracks.
        if (!this.state.cancelled) {
            String fileName = this.state.metadata.getFileName();
            // The id is released and then reused by notify, so the message notification takes the
            // place of the progress notification under the same id.
            service.removeNotificationId(this.state.notificationId);
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(this.state.notificationId,
                            NotificationHelper.getInstance(service).buildMessageNotification(service.getString(R.string.upload_success), fileName));
            Log.i("Zalterel", "Notification upload finished " + fileName + " to My documents");
        }
    }

    @Override
    public final void onProgress(long fileSize, long bytesUploaded) throws UploadCancelledException {
        if (!service.containsNotificationId(this.state.notificationId)) {
            this.state.cancelled = true;
            Log.i("Zalterel", "Upload document cancelled: " + this.state.toString());
            throw new UploadCancelledException();
        }
        UploadMyDocumentsIntentService.notifyProgress(service, this.state.notificationId, service.getString(R.string.uploading),
                this.state.metadata.getFileName(), fileSize, bytesUploaded);
    }

    @Override
    public final void onError(Exception exception) {
        // Failure handling, notifications included, is left to the service's static handler, which
        // also receives the state.
        UploadMyDocumentsIntentService.onUploadFailed(service, this.state, exception);
    }
}
