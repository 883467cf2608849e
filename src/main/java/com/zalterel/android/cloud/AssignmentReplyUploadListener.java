/*
 * Finishes an assignment reply once its files have been uploaded. It sends the uploaded file list
 * to the server as new attachments of an existing reply, then reports the outcome through the
 * service's result notification. Each override calls the superclass handler of the cloud-level
 * upload callback before it logs and notifies. A cancelled upload ends with the inherited result
 * message as the notification title and the not-updated text as its body.
 */
package com.zalterel.android.cloud;

import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.vo.assignment.AssignmentFileUploadResponseItem;
import com.zalterel.android.model.vo.assignment.AssignmentReply;

import java.util.ArrayList;

final class AssignmentReplyUploadListener extends UploadCallback {
    final UploadAssignmentIntentService service;
    final AssignmentReply reply;

    AssignmentReplyUploadListener(UploadAssignmentIntentService uploadAssignmentIntentService, AssignmentReply assignmentReply) {
        super(uploadAssignmentIntentService);
        this.service = uploadAssignmentIntentService;
        this.reply = assignmentReply;
    }

    @Override
    public final void onCancelled() {
        // resultMessage, used below, is the inherited field and is read only after this superclass
        // call returns.
        super.onCancelled();
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("Failed adding attachments to reply with ID ")
            .append(this.reply.getId())
            .append(" for assignment with ID ")
            .append(this.service.assignment.getId());
        Log.w("Zalterel", logMessage.toString());
        UploadAssignmentIntentService.notifyResult(this.service, this.resultMessage, this.service.getString(R.string.reply_not_updated));
    }

    @Override
    public final void onFilesUploaded(ArrayList<AssignmentFileUploadResponseItem> attached) {
        // The superclass handler runs before the attachment update is attempted, so it is not
        // skipped when the update fails or throws.
        super.onFilesUploaded(attached);
        try {
            // A true result posts the success notification and returns early. A false result and
            // any thrown exception both end in the same upload-failed, reply-not-updated
            // notification; the exception path also logs a warning with its message.
            if (AppConfig.getInstance().updateReplyAttachments(this.service.assignment, this.reply, attached, this.service.institutionUuid)) {
                StringBuilder logMessage = new StringBuilder();
                logMessage.append("Successfully updated reply with ID ")
                    .append(this.reply.getId())
                    .append(" for assignment with ID ")
                    .append(this.service.assignment.getId());
                Log.i("Zalterel", logMessage.toString());
                UploadAssignmentIntentService.notifyResult(this.service, this.service.getString(R.string.submitting_reply_to,
                        this.service.assignment.getTitle()), this.service.getString(R.string.reply_successfully_updated));
                return;
            }
            UploadAssignmentIntentService.notifyResult(this.service, this.service.getString(R.string.upload_failed),
                    this.service.getString(R.string.reply_not_updated));
        } catch (Exception exception) {
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("Could not update assignment with ID ")
                .append(this.service.assignment.getId())
                .append(". Exception: ")
                .append(exception.getMessage());
            Log.w("Zalterel", logMessage.toString());
            UploadAssignmentIntentService.notifyResult(this.service, this.service.getString(R.string.upload_failed),
                    this.service.getString(R.string.reply_not_updated));
        }
    }
}
