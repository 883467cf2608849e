/*
 * Upload button handler that branches on the My Documents radio. That path uploads the shared URIs
 * and closes the screen; otherwise the selected assignment goes to onAssignmentSelected and the
 * screen stays open.
 */
package com.zalterel.android.activity;

import android.net.Uri;
import android.view.View;

import com.zalterel.android.model.vo.assignment.Assignment;

import java.util.ArrayList;

/**
 * Upload button: starts the upload to My Documents, or hands the selected assignment on.
 */
final class UploadClickListener implements View.OnClickListener {
    final ReceiveShareAndUploadActivity activity;
    final ArrayList<Uri> uris;

    UploadClickListener(ReceiveShareAndUploadActivity activity, ArrayList<Uri> uris) {
        this.activity = activity;
        this.uris = uris;
    }

    @Override
    public final void onClick(final View view) {
        if (activity.myDocumentsRadio.isChecked()) {
            activity.startMyDocumentsUpload(uris);
            activity.finish();
        } else {
            // getSelectedItem returns null when the selector is empty, so onAssignmentSelected may
            // receive null.
            Assignment selected = (Assignment) activity.assignmentSelector.getSelectedItem();
            activity.onAssignmentSelected(selected);
        }
    }
}
