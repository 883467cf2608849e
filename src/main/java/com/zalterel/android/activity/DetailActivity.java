/*
 * Base activity for the detail screens. onCreate reads the optional NOTIFICATION_ID extra, binds
 * the shared header and detail views, makes links in the detail text tappable, and starts a
 * background task to mark the notification read. setDueDate and setupLink write to views bound in
 * onCreate, so they only work after super.onCreate has run. The action bar's home item navigates
 * up to the parent activity; other items go to the base class.
 */
package com.zalterel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterel.android.R;
import com.zalterel.android.util.DateFormatter;

import java.util.Date;

/**
 * Abstract base for activities showing the details of a notification.
 * Subclasses fill in the specifics; this class looks up the common views
 * and marks the notification as read.
 */
public abstract class DetailActivity extends ZalterelActivity {

    protected Intent intent;
    protected TextView roomNameView;
    protected ImageView typeIconView;
    protected TextView detailLineView;
    protected Button openButton;
    protected TextView detailHeaderView;
    protected TextView detailTextView;

    protected final void setDueDate(Date dueDate) {
        final String dueDateText = DateFormatter.formatDateWithYear(getApplicationContext(), dueDate);

        // When the formatter returns an empty string, the no-due text is shown. Otherwise the
        // formatted date fills the due template.
        if ("".equals(dueDateText)) {
            detailLineView.setText(getString(R.string.no_due));
        } else {
            detailLineView.setText(getString(R.string.due, dueDateText));
        }
    }
    protected final void setupLink(String webUrl) {
        // The button gets a listener only for a non-empty string that matches the web URL pattern,
        // and only while the network is connected. Otherwise its click handling is left untouched.
        if (webUrl != null && ! webUrl.isEmpty() && Patterns.WEB_URL.matcher(webUrl).matches() && app.isNetworkConnected()){
            openButton.setOnClickListener(new OpenUrlClickListener(this, webUrl));
        }
    }

    @Override
    protected final int getMenuResId() {
        return R.menu.menu_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing NOTIFICATION_ID leaves notificationId null, which skips the mark-as-read task
        // below.
        String notificationId = bundle.getString("NOTIFICATION_ID");

        roomNameView = (TextView) findViewById(R.id.roomName);
        typeIconView = (ImageView) findViewById(R.id.notification_type_icon);
        detailLineView = (TextView) findViewById(R.id.detailLine);
        openButton = (Button) findViewById(R.id.openButton);
        detailHeaderView = (TextView) findViewById(R.id.detailHeader);
        detailTextView = (TextView) findViewById(R.id.detailText);
        // Without LinkMovementMethod, taps on link spans in the detail text would not reach their
        // click handlers.
        detailTextView.setMovementMethod(LinkMovementMethod.getInstance());

        if (notificationId != null) {
            new DetailMarkNotificationReadTask(this, notificationId).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this screen, rather than simply
                // finishing back to the previous one.
                NavUtils.navigateUpFromSameTask(this);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }
}
