package com.zalterel.android.activity;

import android.content.DialogInterface;

import com.zalterel.android.model.vo.assignment.Assignment;

/**
 * Positive button of the group assignment dialog: the upload goes on to the assignment.
 */
final class GroupAssignmentConfirmListener implements DialogInterface.OnClickListener {
    final ReceiveShareAndUploadActivity activity;
    final Assignment assignment;

    GroupAssignmentConfirmListener(ReceiveShareAndUploadActivity activity, Assignment assignment) {
        this.activity = activity;
        this.assignment = assignment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Unlike the one-try dialog, the screen stays open here; uploadToAssignment decides what
        // follows.
        activity.uploadToAssignment(assignment);
    }
}
