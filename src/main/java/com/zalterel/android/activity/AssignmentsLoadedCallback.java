package com.zalterel.android.activity;

import android.util.Log;
import android.view.View;

import com.zalterel.android.R;
import com.zalterel.android.model.vo.assignment.Assignment;

/**
 * Fills the assignment selector of the share screen once the assignments are loaded; the
 * assignment choice stays disabled when there is none to pick or the load failed.
 */
final class AssignmentsLoadedCallback {
    final ReceiveShareAndUploadActivity activity;

    AssignmentsLoadedCallback(ReceiveShareAndUploadActivity activity) {
        this.activity = activity;
    }

    /**
     * Called from onPostExecute on the main thread, so views may be changed here.
     */
    final void onSuccess(Assignment[] assignments) {
        activity.showAssignments(assignments);
        activity.assignmentStatus.setVisibility(View.GONE);
        // An empty array still hides the status but leaves the assignment choice disabled.
        activity.assignmentRadio.setEnabled(assignments.length > 0);
    }

    final void onError(Exception exception) {
        // getMessage may be null, which is then logged as the text "null".
        Log.e("Campusly", "Failed to load assignments for the share screen: " + exception.getMessage());
        activity.assignmentStatus.setText(R.string.loading_assignments_error);
        // The selector is not changed; only the status line reports the failure.
        activity.assignmentStatus.setVisibility(View.VISIBLE);
    }
}
