/*
 * Hosts the worklist screen: a tab strip over a pager of three assignment lists, plus the loads
 * that refresh them. Each start launches one background load per submission state, and every load
 * first puts all three lists into loading mode. Running tasks are tracked so onPause can cancel
 * them all, and their callbacks update the cache, the lists and the loading indicators.
 * onCreateView must run before any load, since loading goes through the pager adapter it creates.
 */
package com.zalterel.android.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalterel.android.R;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.EventLogger;
import com.zalterel.android.adapter.WorklistPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class WorklistFragment extends BaseFragment {
    /**
     * Set in onAttach; the load callback uses it to handle a logged-out user and to show the retry
     * message.
     */
    MainActivity activity;
    WorklistPagerAdapter pagerAdapter;
    /**
     * Tasks are kept here so they can all be cancelled together in onPause().
     */
    private List<AsyncTask> runningTasks = new ArrayList();

    public static WorklistFragment newInstance() {
        return new WorklistFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.main_worklist, viewGroup, false);
        screenTitle = "Worklist fragment";
        String[] tabTitles = new String[]{getString(R.string.worklist_title_not_submitted), getString(R.string.worklist_title_submitted), getString(R.string.worklist_title_evaluated)};
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        this.pagerAdapter = new WorklistPagerAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setAdapter(this.pagerAdapter);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setTabsFromPagerAdapter(this.pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    public final void loadAssignments(SubmissionState submissionState) {
        // All three tabs enter loading mode whatever state is being loaded, so each load turns off
        // the swipe gesture on every tab.
        this.pagerAdapter.notSubmittedFragment.showLoading();
        this.pagerAdapter.submittedFragment.showLoading();
        this.pagerAdapter.evaluatedFragment.showLoading();
        ResultCallback worklistLoadCallback = new WorklistLoadCallback(this, submissionState);
        EventLogger.getInstance();
        // Records the state being loaded in the event logger's user info.
        EventLogger.getUserInfo().put("Assignment type", submissionState.name());
        // execute returns the task itself, which is kept so onPause can cancel it.
        this.runningTasks.add(new AssignmentLoadTask(this, submissionState, worklistLoadCallback).execute());
    }

    @Override
    public final void onStart() {
        super.onStart();
        loadAllAssignmentTypes();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.activity.setToolbarTitle(getString(R.string.button_menu_worklist));
        this.activity.highlightMenuButton(R.id.worklist_button);
    }

    @Override
    public final void onPause() {
        super.onPause();
        for (AsyncTask asyncTask : this.runningTasks) {
            Log.d("StudyApp", "WorklistFragment is cancelling background task: " + asyncTask.toString());
            // A cancelled task reports onCancelled instead of its result, and that callback hides
            // the loading indicators.
            asyncTask.cancel(true);
        }
        // Cleared so tasks from earlier visits are not cancelled again; finished tasks are only
        // removed here.
        this.runningTasks.clear();
    }

    public final void loadAllAssignmentTypes() {
        loadAssignments(SubmissionState.NOT_SUBMITTED);
        loadAssignments(SubmissionState.SUBMITTED);
        loadAssignments(SubmissionState.EVALUATED);
    }
}
