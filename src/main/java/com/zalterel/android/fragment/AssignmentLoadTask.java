/*
 * Fetches one submission state's assignments from the API on a background thread and reports the
 * outcome to a callback on the main thread. fetchAssignments builds the request URL from
 * configuration with the user's primary institution UUID and user UUID, then parses the response.
 * Login and API failures are stored in the error field and an empty array is returned.
 * onPostExecute checks that field to choose between onError and onSuccess, and a cancelled task
 * goes to onCancelled instead.
 */
package com.zalterel.android.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.assignment.AssignmentParser;
import com.zalterel.android.model.http.ApiConfig;
import com.zalterel.android.model.vo.assignment.Assignment;

final class AssignmentLoadTask extends AsyncTask<Void, Void, Assignment[]> {
    final WorklistFragment fragment;
    final SubmissionState type;
    final ResultCallback callback;
    /**
     * Written on the background thread and read in onPostExecute; non-null means the load failed.
     */
    Exception error = null;

    AssignmentLoadTask(WorklistFragment worklistFragment, SubmissionState submissionState, ResultCallback loadCallback) {
        this.fragment = worklistFragment;
        this.type = submissionState;
        this.callback = loadCallback;
    }

    private Assignment[] fetchAssignments() {
        Assignment[] assignments;
        try {
            String primaryInstitutionUuid = AppConfig.getInstance().institutionStore.user.getPrimaryInstitutionUuid();
            Log.d("StudyApp", "Retrieving assignments from institution " + primaryInstitutionUuid);
            // Stays null if the state matches none of the branches, such as a null state, and the
            // null check below turns that into an ApiException.
            assignments = null;
            if (this.type == SubmissionState.NOT_SUBMITTED) {
                ApiClient apiClient = AppConfig.getInstance();
                ApiClient.LOGGER.info("Retrieving latest not submitted assignments for institution with UUID: "
                        + primaryInstitutionUuid);
                ApiConfig urls = apiClient.config;
                String userUuid = apiClient.institutionStore.user.getUuid();
                // Fills the url.assignments.notsubmitted pattern with the API base URL, the
                // institution UUID and the user UUID, in that order.
                String url = urls.formatProperty("url.assignments.notsubmitted", urls.getProperty("url.api.base"), primaryInstitutionUuid, userUuid);
                assignments = AssignmentParser.parseAssignments(apiClient.httpClient.get(url));
            } else if (this.type == SubmissionState.SUBMITTED) {
                ApiClient apiClient = AppConfig.getInstance();
                ApiClient.LOGGER.info("Retrieving latest submitted assignments for institution with UUID: "
                        + primaryInstitutionUuid);
                ApiConfig urls = apiClient.config;
                String userUuid = apiClient.institutionStore.user.getUuid();
                // Submitted assignments come from the not-evaluated URL property, filled with the
                // same three arguments.
                String url = urls.formatProperty("url.assignments.notevaluated", urls.getProperty("url.api.base"), primaryInstitutionUuid, userUuid);
                assignments = AssignmentParser.parseAssignments(apiClient.httpClient.get(url));
            } else if (this.type == SubmissionState.EVALUATED) {
                ApiClient apiClient = AppConfig.getInstance();
                ApiClient.LOGGER.info("Retrieving latest evaluated assignments for institution with UUID: "
                        + primaryInstitutionUuid);
                ApiConfig urls = apiClient.config;
                String userUuid = apiClient.institutionStore.user.getUuid();
                String url = urls.formatProperty("url.assignments.evaluated", urls.getProperty("url.api.base"), primaryInstitutionUuid, userUuid);
                assignments = AssignmentParser.parseAssignments(apiClient.httpClient.get(url));
            }
            // A null parse result counts as a failed request, so the callback gets onError rather
            // than an empty success.
            if (assignments == null) {
                throw new ApiException("The response was null");
            }
        } catch (NotLoggedInException e) {
            this.error = e;
            // The empty array keeps the return value non-null; onPostExecute ignores it because
            // error is set.
            assignments = new Assignment[0];
        } catch (ApiException e) {
            this.error = e;
            assignments = new Assignment[0];
        }
        return assignments;
    }

    @Override
    protected final Assignment[] doInBackground(Void... voids) {
        return fetchAssignments();
    }

    @Override
    protected final void onCancelled() {
        this.callback.onCancelled();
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
