/*
 * Reports the result of the storage permission request for an attachment download as a toast: a
 * short one when the download starts, a long one when it cannot.
 */
package com.zalterel.android.fragment;

import android.widget.Toast;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.PermissionCallback;

final class AttachmentDownloadCallback implements PermissionCallback {
    /**
     * Followed through to the detail fragment's activity to get the toast context.
     */
    final AttachmentClickListener owner;

    AttachmentDownloadCallback(AttachmentClickListener attachmentClickListener) {
        this.owner = attachmentClickListener;
    }

    @Override
    public final void onGranted() {
        Toast.makeText(this.owner.fragment.activity.getApplicationContext(), R.string.assignment_attachment_download_started, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDenied() {
        Toast.makeText(this.owner.fragment.activity.getApplicationContext(), R.string.error_cannot_download, Toast.LENGTH_LONG).show();
    }
}
