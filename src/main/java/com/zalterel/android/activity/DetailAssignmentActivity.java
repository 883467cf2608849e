/*
 * Shows one assignment, parsed from the JSON string extra "ASSIGNMENT_OBJECT", as a tabbed screen
 * with details, submission and evaluation pages. onCreate hands the parsed assignment and the
 * three tab titles to one AssignmentPagerAdapter, binds the tab strip to the pager, and then makes
 * exactly one of three toolbar status views visible. When the launching intent also carries
 * "NOTIFICATION_ID", a background task marks that notification as read.
 */
package com.zalterel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.zalterel.android.R;
import com.zalterel.android.adapter.AssignmentPagerAdapter;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;

/**
 * A detail activity holding details information about the assignment and tabs for submission and evaluation
 */
public class DetailAssignmentActivity extends ZalterelActivity {
    @Override
    protected final int getLayoutResId() {
        return R.layout.detail_assignment;
    }

    @Override
    protected final int getMenuResId() {
        return R.menu.menu_details;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.assignmentDetailTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.screenName = "Worklist tabbed activity";

        // get assignment from intent
        Intent intent = getIntent();
        // The intent must carry extras holding the assignment JSON, because the title, the adapter
        // and the status checks below use the parsed object with no null check.
        String assignmentString = intent.getExtras().getString("ASSIGNMENT_OBJECT");
        final Assignment assignment = GsonFactory.getGsonObject().fromJson(assignmentString, Assignment.class);

        // Set title
        setToolbarTitle(assignment.getTitle());

        // ViewPager and TabLayout
        String[] tabTitles = new String[]{
                this.getString(R.string.details),
                this.getString(R.string.tab_title_submission),
                this.getString(R.string.tab_title_evaluation)
        };

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Tabs take their titles from this array by position, so the array order (details,
        // submission, evaluation) must match the page order the adapter builds for the same
        // assignment.
        AssignmentPagerAdapter pagerAdapter = new AssignmentPagerAdapter(getSupportFragmentManager(), assignment, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Every page-change listener registered so far is dropped, including any added while
        // binding the tabs, and then exactly one tab listener is added back, so swiping the pager
        // keeps the selected tab in step.
        viewPager.clearOnPageChangeListeners(); // clean up listeners
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Update toolbar status by finding out what type of assignment we are dealing with
        if (assignment.isEvaluated()) {
            // Evaluated wins over submitted. A reply counts as submitted only when the first reply
            // is not a draft, and getFirstReply is reached only after isReplied is true. For
            // example, an unevaluated assignment whose first reply is a draft shows "not
            // submitted".
            findViewById(R.id.toolbar_assignment_status_evaluated).setVisibility(View.VISIBLE);
        } else if (assignment.isReplied() && !assignment.getFirstReply().isDraft()) {
            findViewById(R.id.toolbar_assignment_status_submitted).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.toolbar_assignment_status_not_submitted).setVisibility(View.VISIBLE);
        }

        // if notificationId is set, we need to mark read when clicked
        String notificationId = intent.getExtras().getString("NOTIFICATION_ID");
        // When the extra is absent nothing is marked. Otherwise the task is started with execute
        // and this method returns without waiting for it.
        if (notificationId != null) {
            new MarkNotificationReadTask(this, notificationId).execute();
        }
    }
}
