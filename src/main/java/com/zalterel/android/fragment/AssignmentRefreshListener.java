/*
 * Turns a pull-to-refresh on an assignment list into a reload of all three assignment states
 * through the activity's worklist fragment, and does nothing when that fragment is not set.
 */
package com.zalterel.android.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalterel.android.activity.MainActivity;

final class AssignmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AssignmentListFragment fragment;

    AssignmentRefreshListener(AssignmentListFragment assignmentListFragment) {
        this.fragment = assignmentListFragment;
    }

    @Override
    public final void onRefresh() {
        MainActivity mainActivity = this.fragment.activity;
        if (mainActivity.worklistFragment != null) {
            mainActivity.worklistFragment.loadAllAssignmentTypes();
        }
    }
}
