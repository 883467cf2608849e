/*
 * Starts an attachment download when its view is clicked. The click asks the permission manager
 * for write-storage permission. It passes a DownloadAction that carries the attachment's self link
 * and name, plus an AttachmentDownloadCallback that shows a toast for the granted or denied
 * result.
 */
package com.zalterel.android.fragment;

import android.view.View;

import com.zalterel.android.activity.DownloadAction;
import com.zalterel.android.activity.ZalterelActivity;
import com.zalterel.android.activity.core.Permission;
import com.zalterel.android.activity.core.PermissionManager;
import com.zalterel.android.model.vo.assignment.AssignmentAttachment;

final class AttachmentClickListener implements View.OnClickListener {
    final AssignmentDetailFragment fragment;
    final AssignmentAttachment attachment;

    AttachmentClickListener(AssignmentDetailFragment assignmentDetailFragment, AssignmentAttachment assignmentAttachment) {
        this.fragment = assignmentDetailFragment;
        this.attachment = assignmentAttachment;
    }

    // Downloads the attachment once storage write permission is available
    @Override
    public final void onClick(View view) {
        ZalterelActivity zalterelActivity = this.fragment.activity;
        String name = this.attachment.getName();
        String url = this.attachment.get_links().getSelf();
        // The callback keeps a reference to this listener so it can reach the fragment's activity
        // for its toasts.
        AttachmentDownloadCallback downloadCallback = new AttachmentDownloadCallback(this);
        PermissionManager.getInstance()
                .requestPermissions(zalterelActivity, new Permission[]{Permission.WRITE_STORAGE},
                new DownloadAction(zalterelActivity, downloadCallback, url, name));
    }
}
