/*
 * Builds the three pages of the assignment screen, each a fragment made from the same assignment,
 * and labels the tabs from the titles array passed in. getCount fixes the count at three, so
 * titles needs at least three entries or getPageTitle throws.
 */
package com.zalterel.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalterel.android.fragment.AssignmentDetailFragment;
import com.zalterel.android.fragment.AssignmentEvaluationFragment;
import com.zalterel.android.fragment.AssignmentSubmissionFragment;
import com.zalterel.android.model.vo.assignment.Assignment;

/**
 * The assignment screen's pages in tab order: details, submission, evaluation.
 */
public final class AssignmentPagerAdapter extends FragmentPagerAdapter {
    private final Assignment assignment;
    private final String[] titles;

    public AssignmentPagerAdapter(FragmentManager fragmentManager, Assignment assignment, String[] titles) {
        super(fragmentManager);
        this.assignment = assignment;
        this.titles = titles;
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return AssignmentDetailFragment.newInstance(assignment);
            case 1:
                return AssignmentSubmissionFragment.newInstance(assignment);
            // Every position other than 0 and 1 lands here; with getCount at 3 that is only
            // position 2.
            default:
                return AssignmentEvaluationFragment.newInstance(assignment);
        }
    }

    @Override
    public final int getCount() {
        return 3;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
