/*
 * Serves the worklist's three tabs from three list fragments, one per submission state, made up
 * front and kept in public fields so the screen can reach them, as hideLoading does for all three
 * at once. getItem only hands those fields to the fragment manager. instantiateItem then writes
 * back whichever fragment the manager actually attached, so after a rebuild the fields point at
 * the live pages and not at the unused ones made in the constructor.
 */
package com.zalterel.android.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalterel.android.fragment.AssignmentListFragment;
import com.zalterel.android.fragment.SubmissionState;

/**
 * The three worklist pages in tab order: not submitted, submitted, evaluated.
 */
public final class WorklistPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    public AssignmentListFragment notSubmittedFragment;
    public AssignmentListFragment submittedFragment;
    public AssignmentListFragment evaluatedFragment;

    public WorklistPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
        this.notSubmittedFragment = AssignmentListFragment.newInstance(SubmissionState.NOT_SUBMITTED);
        this.submittedFragment = AssignmentListFragment.newInstance(SubmissionState.SUBMITTED);
        this.evaluatedFragment = AssignmentListFragment.newInstance(SubmissionState.EVALUATED);
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return notSubmittedFragment;
            case 1:
                return submittedFragment;
            default:
                return evaluatedFragment;
        }
    }

    /**
     * The fragment manager hands back the pages it still holds when the worklist view is rebuilt,
     * so the fields follow the pages actually shown.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter returns a fragment it still finds by tag and calls getItem only
        // when there is none, so this may differ from the field.
        AssignmentListFragment fragment = (AssignmentListFragment) super.instantiateItem(container, position);
        if (position == 0) {
            notSubmittedFragment = fragment;
        } else if (position == 1) {
            submittedFragment = fragment;
        } else {
            evaluatedFragment = fragment;
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        return 3;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Stops the loading state on all three tabs in one call, through whichever fragments the
     * fields hold at that moment.
     */
    public final void hideLoading() {
        notSubmittedFragment.hideLoading();
        submittedFragment.hideLoading();
        evaluatedFragment.hideLoading();
    }
}
