/*
 * Takes an institution UUID and builds the not submitted assignments URL from the configured API
 * base, that UUID and the stored user's UUID. It fetches that URL through the shared HTTP client
 * and parses the response. Failure travels in the error field rather than the return value, and
 * onPostExecute picks onSuccess or onError by whether the field is set.
 */
package com.zalterel.android.activity;

import android.os.AsyncTask;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.assignment.AssignmentParser;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.vo.assignment.Assignment;

/**
 * Fetches the not submitted assignments of one institution off the main thread for the share
 * screen and reports them to the callback on the main thread.
 */
final class LoadAssignmentsTask extends AsyncTask<String, Void, Assignment[]> {
    final ReceiveShareAndUploadActivity activity;
    final AssignmentsLoadedCallback callback;
    /**
     * Written in the background and read in onPostExecute.
     */
    Exception error = null;

    LoadAssignmentsTask(ReceiveShareAndUploadActivity activity, AssignmentsLoadedCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected final Assignment[] doInBackground(String... institutionUuids) {
        // Only the first parameter is read, so execute must be given at least one UUID.
        String institutionUuid = institutionUuids[0];
        try {
            ApiClient apiClient = AppConfig.getInstance();
            ApiClient.LOGGER.info("Retrieving not submitted assignments for institution with UUID: " + institutionUuid);
            String url = apiClient.config.formatProperty("url.assignments.notsubmitted", apiClient.config.getProperty("url.api.base"),
                    institutionUuid, apiClient.institutionStore.user.getUuid());
            Assignment[] assignments = AssignmentParser.parseAssignments(apiClient.httpClient.get(url));
            if (assignments == null) {
                throw new ApiException("The response was null");
            }
            return assignments;
        } catch (ApiException e) {
            this.error = e;
            // An empty array still reaches onPostExecute, and only error marks the failure.
            return new Assignment[0];
        }
    }

    @Override
    protected final void onPostExecute(Assignment[] assignments) {
        if (this.error == null) {
            this.callback.onSuccess(assignments);
        } else {
            this.callback.onError(this.error);
        }
    }
}
