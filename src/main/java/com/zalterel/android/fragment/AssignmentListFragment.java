/*
 * Shows one tab's list of assignments for a single submission state, in a pull-to-refresh list. A
 * factory serializes an initial list into the arguments. onCreate parses that list and hands it to
 * the adapter, and onStart then refills the same list from the preferences cache for the
 * fragment's state. A swipe asks the worklist fragment to reload all three states, and the loading
 * flag set by showLoading and hideLoading decides whether the swipe gesture starts enabled when
 * the view is built.
 */
package com.zalterel.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalterel.android.R;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.adapter.AssignmentAdapter;
import com.zalterel.android.model.assignment.AssignmentEvaluationComparator;
import com.zalterel.android.model.assignment.AssignmentReplyComparator;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;

import java.util.ArrayList;
import java.util.Collections;

public final class AssignmentListFragment extends BaseFragment {
    /**
     * Set in onAttach; the refresh listener reads it to reach the worklist fragment.
     */
    MainActivity activity;
    /**
     * The adapter holds this same list object, so reloadFromCache refills it in place and then
     * notifies the adapter.
     */
    private ArrayList<Assignment> assignments = new ArrayList();
    private AssignmentAdapter adapter;
    /**
     * True between showLoading and hideLoading; onCreateView disables the swipe gesture while it
     * is set.
     */
    private boolean loading = false;
    /**
     * Set from outside; when true at view creation, the spinner is shown once and the flag is
     * cleared.
     */
    public boolean pendingRefresh = false;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Only the factories set this, and it is not in the arguments bundle, so it stays null on any
     * instance made another way; reloadFromCache treats null as nothing to load.
     */
    private SubmissionState type;

    /**
     * Starts with an empty list; content arrives when onStart reloads from the cache.
     */
    public static AssignmentListFragment newInstance(SubmissionState submissionState) {
        AssignmentListFragment assignmentListFragment = new AssignmentListFragment();
        assignmentListFragment.type = submissionState;
        Bundle bundle = new Bundle();
        // Stores an empty JSON list so that onCreate always has an "assignments" argument to parse.
        bundle.putString("assignments", GsonFactory.getGsonObject().toJson(new ArrayList()));
        assignmentListFragment.setArguments(bundle);
        return assignmentListFragment;
    }

    /**
     * Serializes the given list to JSON so it can live in the arguments bundle; onCreate parses it
     * back into a new list.
     */
    public static AssignmentListFragment newInstance(ArrayList<Assignment> assignments, SubmissionState submissionState) {
        AssignmentListFragment assignmentListFragment = new AssignmentListFragment();
        assignmentListFragment.type = submissionState;
        Bundle bundle = new Bundle();
        bundle.putString("assignments", GsonFactory.getGsonObject().toJson(assignments));
        assignmentListFragment.setArguments(bundle);
        return assignmentListFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.worklist_page, container, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.worklist_recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(this.adapter);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.worklist_swipe);
        // If a load began before the view existed, the gesture starts disabled until hideLoading
        // turns it back on.
        this.swipeRefresh.setEnabled(!this.loading);
        this.swipeRefresh.setOnRefreshListener(new AssignmentRefreshListener(this));
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            // The spinner sits 24 dp down, scaled to screen density.
            this.swipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, getResources().getDisplayMetrics()));
            this.swipeRefresh.setRefreshing(true);
        }
        return rootView;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type token lets Gson build an ArrayList of Assignment objects rather than a list of
        // generic maps.
        this.assignments = GsonFactory.getGsonObject().fromJson(this.getArguments().getString("assignments"), new AssignmentListTypeToken(this).getType());
        this.adapter = new AssignmentAdapter(getActivity().getApplicationContext());
        // The adapter shares this list object, which reloadFromCache later clears and refills.
        this.adapter.assignments = this.assignments;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Replaces the list from the arguments with cached data each time the fragment starts.
        reloadFromCache();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the spinner so one from an unfinished load is not still showing when the page
        // comes back.
        this.swipeRefresh.setRefreshing(false);
        this.swipeRefresh.destroyDrawingCache();
        this.swipeRefresh.clearAnimation();
    }

    public final void reloadFromCache() {
        // Cleared first, so a null state or an empty cache leaves the list empty.
        this.assignments.clear();
        if (this.type == null) {
            Log.d("StudyApp", "loadCachedAssignments, assignment type was null. Not loading assignments from cache.");
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            return;
        }
        switch (this.type) {
            case NOT_SUBMITTED:
                // Unsubmitted work keeps the store's order; the other two states are sorted after
                // parsing.
                Collections.addAll(this.assignments, PreferencesStore.getInstance().getUnsubmittedAssignments());
                break;
            case SUBMITTED:
                Collections.addAll(this.assignments, PreferencesStore.parseAssignments(PreferencesStore.getInstance().preferences.getString("worklistAssignments_submitted", "")));
                Collections.sort(this.assignments, new AssignmentReplyComparator());
                break;
            case EVALUATED:
                Collections.addAll(this.assignments, PreferencesStore.parseAssignments(PreferencesStore.getInstance().preferences.getString("worklistAssignments_evaluated", "")));
                Collections.sort(this.assignments, new AssignmentEvaluationComparator());
                break;
        }
        // The adapter may not exist yet if this runs before onCreate().
        if (this.adapter != null) {
            this.adapter.assignments = this.assignments;
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void showLoading() {
        this.loading = true;
        // A swipe spinner already running keeps the gesture enabled; otherwise the gesture is off
        // until hideLoading.
        if (this.swipeRefresh != null && !this.swipeRefresh.isRefreshing()) {
            this.swipeRefresh.setEnabled(false);
        }
    }

    /**
     * Re-enables the swipe and stops its spinner; the flag is reset even when the view does not
     * exist yet.
     */
    public final void hideLoading() {
        this.loading = false;
        if (this.swipeRefresh != null) {
            this.loading = false;
            this.swipeRefresh.setEnabled(true);
            this.swipeRefresh.setRefreshing(false);
        }
    }
}
