package com.zalterel.android.activity;

import android.content.DialogInterface;

import com.zalterel.android.model.vo.assignment.Assignment;

/**
 * Positive button of the one-try assignment dialog: starts the upload and closes the screen.
 */
final class ConfirmAssignmentListener implements DialogInterface.OnClickListener {
    final ReceiveShareAndUploadActivity activity;
    final Assignment assignment;

    ConfirmAssignmentListener(ReceiveShareAndUploadActivity activity, Assignment assignment) {
        this.activity = activity;
        this.assignment = assignment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The upload is started first; only then does finish close the screen.
        activity.startAssignmentUpload(assignment);
        // Unlike the group dialog, this path always leaves the share screen.
        activity.finish();
    }
}
