/*
 * Shows an assignment notification, parsed from the "COMPLETE_ITEM" JSON extra, in the detail
 * layout inherited from DetailActivity: room name, icon, title, description and due date. The
 * generic open button is always hidden, and the browser button is wired to the notification URL
 * only when that URL passes the web-URL pattern.
 */
package com.zalterel.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;

import com.zalterel.android.R;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.notification.Notification;

public class DetailAssignmentNotificationActivity extends DetailActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.detail_assignment_notification;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.assignmentDetailTitle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenName = "Assignment notification activity";

        String notificationJson = intent.getExtras().getString("COMPLETE_ITEM");
        Notification n = GsonFactory.getGsonObject().fromJson(notificationJson, Notification.class);

        roomNameView.setText(n.getEvent().getRoomName());
        typeIconView.setImageResource(R.drawable.assignments_neg_144);
        typeIconView.setContentDescription(getString(R.string.accessibility_assignment_icon));
        // The title may carry HTML; fromHtml followed by toString drops the markup, so
        // "<b>Essay</b>" is shown as "Essay".
        detailHeaderView.setText(Html.fromHtml(n.getTitle()).toString());
        detailTextView.setText(n.getDescription());

        // The event's openUntil value is handed to the inherited setDueDate, which fills the
        // due-date display.
        setDueDate(n.getEvent().getOpenUntil());

        findViewById(R.id.openButton).setVisibility(View.GONE);

        String url = n.getUrl();
        // The null and empty checks run first, so the pattern matcher never sees null. A URL that
        // fails any check hides the button instead of leaving it with no listener.
        if (url != null && !url.isEmpty() && Patterns.WEB_URL.matcher(url).matches()) {
            findViewById(R.id.openInBrowserButton).setOnClickListener(new OpenUrlClickListener(this, url));
        } else {
            findViewById(R.id.openInBrowserButton).setVisibility(View.GONE);
        }
    }
}
