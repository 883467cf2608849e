/*
 * Handles the outcome of one assignment-state load. A success is saved as JSON under that state's
 * preferences key, and the matching list tab then reloads from that cache, so the cache is the
 * path from network result to screen. Failure and cancellation both hide the loading indicators. A
 * login failure goes to the activity's login handling, and any other error shows a message whose
 * retry action reloads the same state.
 */
package com.zalterel.android.fragment;

import android.content.SharedPreferences;
import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.adapter.WorklistPagerAdapter;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;

final class WorklistLoadCallback implements ResultCallback<Assignment[]> {
    final WorklistFragment fragment;
    final SubmissionState type;

    WorklistLoadCallback(WorklistFragment worklistFragment, SubmissionState submissionState) {
        this.fragment = worklistFragment;
        this.type = submissionState;
    }

    @Override
    public final void onCancelled() {
        this.fragment.pagerAdapter.hideLoading();
    }

    @Override
    public final void onError(Exception exception) {
        this.fragment.pagerAdapter.hideLoading();
        // A login failure goes to the activity without a retry message.
        if (exception instanceof NotLoggedInException) {
            this.fragment.activity.handleNotLoggedIn((NotLoggedInException) exception);
        } else {
            Log.e("StudyApp", "Failed to update assignments: " + exception.getMessage());
            this.fragment.activity.showMessageWithRetry(this.fragment.getString(R.string.loading_assignments_error), new RetryLoadListener(this));
        }
    }

    @Override
    public final void onSuccess(Assignment[] assignmentArr) {
        if (this.type == SubmissionState.NOT_SUBMITTED) {
            PreferencesStore instance = PreferencesStore.getInstance();
            String json = GsonFactory.getGsonObject().toJson(assignmentArr);
            SharedPreferences.Editor edit = instance.preferences.edit();
            // Replaces the whole cached list for this state; an empty result caches an empty
            // array.
            edit.putString("worklistAssignments_notsubmitted", json);
            // commit stores the value before it returns, so the reload below reads the new list.
            edit.commit();
        } else if (this.type == SubmissionState.SUBMITTED) {
            PreferencesStore instance = PreferencesStore.getInstance();
            String json = GsonFactory.getGsonObject().toJson(assignmentArr);
            SharedPreferences.Editor edit = instance.preferences.edit();
            edit.putString("worklistAssignments_submitted", json);
            edit.commit();
        } else if (this.type == SubmissionState.EVALUATED) {
            PreferencesStore instance = PreferencesStore.getInstance();
            String json = GsonFactory.getGsonObject().toJson(assignmentArr);
            SharedPreferences.Editor edit = instance.preferences.edit();
            edit.putString("worklistAssignments_evaluated", json);
            edit.commit();
        }
        WorklistPagerAdapter adapter = this.fragment.pagerAdapter;
        SubmissionState submissionState = this.type;
        if (submissionState == SubmissionState.NOT_SUBMITTED) {
            // Only the tab for this state is refreshed; the other tabs keep their content.
            adapter.notSubmittedFragment.reloadFromCache();
        } else if (submissionState == SubmissionState.SUBMITTED) {
            adapter.submittedFragment.reloadFromCache();
        } else if (submissionState == SubmissionState.EVALUATED) {
            adapter.evaluatedFragment.reloadFromCache();
        }
        // Loading is hidden on every outcome, success included, so the swipe gesture works again.
        this.fragment.pagerAdapter.hideLoading();
    }
}
