/*
 * Shows a test notification, parsed from the "COMPLETE_ITEM" JSON extra, in the DetailActivity
 * layout: room, icon, plain-text title and description. The detail line shows the evaluation date
 * when the event has one, otherwise the due date, and the notification URL is passed to the
 * inherited setupLink.
 */
package com.zalterel.android.activity;

import android.os.Bundle;
import android.text.Html;

import com.zalterel.android.R;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.notification.Notification;
import com.zalterel.android.util.DateFormatter;

/**
 * View class for tests.
 */

public class DetailTestActivity extends DetailActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.detail_test;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.testDetailTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.screenName = "Detail test activity";

        String notificationJson = intent.getExtras().getString("COMPLETE_ITEM");
        Notification n = GsonFactory.getGsonObject().fromJson(notificationJson, Notification.class);

        roomNameView.setText(n.getEvent().getRoomName());
        typeIconView.setImageResource(R.drawable.tests_neg_144);
        typeIconView.setContentDescription(getString(R.string.accessibility_test_icon));
        // Html.fromHtml followed by toString removes markup from the title, so "<i>Quiz 2</i>"
        // becomes "Quiz 2".
        detailHeaderView.setText(Html.fromHtml(n.getTitle()).toString());
        detailTextView.setText(n.getDescription());

        // An evaluation date takes precedence; setDueDate runs only when the event has none, so
        // the two never both write the detail line here.
        if (n.getEvent().getEvaluationDate() != null) {
            String evaluationDateText = DateFormatter.formatDateTimeWithYear(getApplicationContext(), n.getEvent().getEvaluationDate());
            detailLineView.setText(getString(R.string.notification_detail_evaluated, evaluationDateText));
        } else {
            setDueDate(n.getEvent().getOpenUntil());
        }

        // Whatever getUrl returns, including null, is passed on unchecked; any validation is left
        // to setupLink.
        setupLink(n.getUrl());
    }

}
