/*
 * Holds the views of one notification row and repaints them from the notification the row was last
 * bound to. NotificationAdapter fills the fields during binding, including the plain-text title
 * and the notification itself. updateReadState uses them to restore the header weight and
 * background after a click or the end of a touch. A touch listener installed at construction
 * paints the highlight colour while the row is pressed.
 */
package com.zalterel.android.fragment;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterel.android.R;
import com.zalterel.android.model.vo.notification.Notification;

public final class NotificationViewHolder extends NotificationViewHolderBase  {
    /**
     * Light grey shown while the row is pressed; it replaces the read colours until
     * updateReadState runs.
     */
    static final int highlightColor = Color.rgb(230, 230, 230);
    /**
     * Plain-text title set during binding, wrapped in bold tags for unread rows.
     */
    String htmlTitle;
    Notification notification;
    TextView sectionHeader;
    View notificationView;
    TextView titleView;
    TextView roomView;
    View sectionSeparator;
    TextView eventHeaderView;
    ImageView iconView;

    public NotificationViewHolder(View view) {
        super(view);
        this.sectionHeader = (TextView) view.findViewById(R.id.list_item_notification_section_header);
        this.notificationView = view.findViewById(R.id.notification);
        this.titleView = (TextView) view.findViewById(R.id.list_item_notification_title);
        this.roomView = (TextView) view.findViewById(R.id.list_item_notification_room);
        this.sectionSeparator = view.findViewById(R.id.list_item_notification_section_header_separator);
        this.eventHeaderView = (TextView) view.findViewById(R.id.list_item_notification_event_header);
        this.iconView = (ImageView) view.findViewById(R.id.list_item_notification_icon);
        view.setOnTouchListener(new NotificationTouchListener(this));
    }

    /**
     * With no bound notification the background is set to white. Otherwise the
     * header is bold and the unread colour is used when unread, plain with the read colour when
     * read.
     */
    public final void updateReadState() {
        if (this.notification == null) {
            this.notificationView.setBackgroundColor(Color.WHITE);
        } else if (this.notification.getIsRead()) {
            this.eventHeaderView.setText(Html.fromHtml(this.htmlTitle));
            this.notificationView.setBackgroundColor(NotificationAdapter.readBackgroundColor);
        } else {
            this.eventHeaderView.setText(Html.fromHtml("<B>" + this.htmlTitle + "</B>"));
            this.notificationView.setBackgroundColor(NotificationAdapter.unreadBackgroundColor);
        }
    }
}
