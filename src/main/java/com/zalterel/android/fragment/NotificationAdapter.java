/*
 * Feeds a RecyclerView with notification rows grouped under age-section headers, or with a single
 * placeholder row when there are none. Each row's header, text lines, room label, icon and
 * background come from its notification, and the event type decides the text, icon and spoken
 * description. The adapter is also the click listener of every row: a click goes to the
 * NotificationClickListener, and then all created holders repaint their read state. The
 * recyclerView field must be set before binding or clicking, because both read it.
 */
package com.zalterel.android.fragment;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalterel.android.R;
import com.zalterel.android.model.http.DateBucket;
import com.zalterel.android.model.vo.notification.Notification;
import com.zalterel.android.util.DateFormatter;
import com.zalterel.android.util.EventMessageFormatter;

import java.util.ArrayList;

public final class NotificationAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Static so NotificationViewHolder can read them; reloaded from resources each time a
     * notification row holder is created.
     */
    static int readBackgroundColor;
    static int unreadBackgroundColor;
    RecyclerView recyclerView;
    /**
     * Starts as an empty array, so the list shows one placeholder row.
     */
    Notification[] notifications = new Notification[0];
    private Context context;
    private NotificationClickListener listener;
    /**
     * Every holder this adapter has created, kept so refreshHolders can repaint them after a
     * click.
     */
    private ArrayList<NotificationViewHolderBase> viewHolders = new ArrayList();
    /**
     * Set when a notification row holder is created; binding a notification row relies on it.
     */
    private EventMessageFormatter notificationFormatter;

    public NotificationAdapter(Context context, NotificationClickListener notificationClickListener) {
        this.context = context;
        this.listener = notificationClickListener;
    }

    @Override
    public final int getItemCount() {
        // For example, 0 notifications give 1 row, the placeholder, and 5 notifications give 5
        // rows.
        return this.notifications.length == 0 ? 1 : this.notifications.length;
    }

    // 0 is a notification row, 1 is the "no notifications" placeholder
    @Override
    public final int getItemViewType(int position) {
        // With 3 notifications, position 2 gives 0 because 3 is not greater than 3; with none,
        // position 0 gives 1 because 1 is greater than 0.
        return position + 1 > this.notifications.length ? 1 : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            // The formatter and both row colours are loaded before the first bind of any
            // notification row.
            this.notificationFormatter = EventMessageFormatter.getInstance(viewGroup.getContext());
            readBackgroundColor = viewGroup.getResources().getColor(R.color.notificationReadBackground);
            unreadBackgroundColor = viewGroup.getResources().getColor(R.color.notificationUnreadBackground);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_notification, viewGroup, false);
            linearLayout.setOnClickListener(this);
            this.viewHolders.add(new NotificationViewHolder(linearLayout));
            // Returns the holder just appended to the list.
            return this.viewHolders.get(this.viewHolders.size() - 1);
        } else if (viewType == 1) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_no_notifications, viewGroup, false);
            linearLayout.setOnClickListener(this);
            this.viewHolders.add(new EmptyNotificationViewHolder(linearLayout));
            return this.viewHolders.get(this.viewHolders.size() - 1);
        } else {
            Log.e("StudyApp", "NotificationViewHolderBase onCreateViewHolder is an invalid viewType.");
            // getItemViewType yields only 0 or 1, so any other type is logged and gets null.
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NotificationViewHolderBase notificationViewHolderBase = (NotificationViewHolderBase) viewHolder;
        // Placeholder rows need no binding, so only notification rows are filled in.
        if (getItemViewType(position) == 0) {
            // Groups the notification by the age of its delivery time; the same bucket value picks
            // the header string.
            int dateBucket = DateBucket.getAgeBucket(this.notifications[position].getDeliveryAt().getTime());
            NotificationViewHolder notificationViewHolder = (NotificationViewHolder) notificationViewHolderBase;
            // Header and separator are shown by default and hidden below when the previous row has
            // the same bucket; for example, buckets A, A, B at positions 0 to 2 show headers only
            // at 0 and 2.
            notificationViewHolder.sectionHeader.setText(DateFormatter.getDifferenceStringRes(dateBucket));
            notificationViewHolder.sectionHeader.setVisibility(View.VISIBLE);
            notificationViewHolder.sectionSeparator.setVisibility(View.VISIBLE);
            // Only the first notification of a date section shows the header
            if (position > 0 && dateBucket == DateBucket.getAgeBucket(this.notifications[position - 1].getDeliveryAt().getTime())) {
                notificationViewHolder.sectionHeader.setVisibility(View.GONE);
                notificationViewHolder.sectionSeparator.setVisibility(View.GONE);
            }
            // The room name is put into the formatter's room label pattern, and the result is
            // rendered as HTML.
            notificationViewHolder.roomView.setText(Html.fromHtml(String.format(this.notificationFormatter.assignmentRoomLabel, this.notifications[position].getEvent().getRoomName())));
            Notification notification = this.notifications[position];
            String eventType = notification.getEventType();
            // News uses its own title; any other event gets formatter text built from the event
            // type and the event's open-until date without the year.
            String titleForEvent = eventType.equals("news.created") ? notification.getTitle() : this.notificationFormatter.textForEvent(eventType, "", DateFormatter.formatDateWithoutYear(this.recyclerView.getContext(), notification.getEvent().getOpenUntil()));
            // The HTML is flattened to plain text and kept in the holder, so updateReadState can
            // rebuild the bold or plain header later.
            titleForEvent = Html.fromHtml(titleForEvent).toString();
            notificationViewHolder.htmlTitle = titleForEvent;
            // Unread notifications get a bold header.
            CharSequence eventHeader = !notification.getIsRead() ? Html.fromHtml("<B>" + titleForEvent + "</B>") : titleForEvent;
            notificationViewHolder.eventHeaderView.setText(eventHeader);
            // Event types starting with news show their description as the second line; all others
            // show the title.
            String secondLine = eventType.startsWith("news") ? notification.getDescription() : notification.getTitle();
            notificationViewHolder.titleView.setText(Html.fromHtml(secondLine).toString());
            int iconRes;
            // Unknown event types fall back to the generic notification icon.
            switch (eventType) {
                case "assessment-test.created":
                case "assessment-test.evaluated":
                case "assessment-test.reminder":
                    iconRes = R.drawable.tests_neg_144;
                    break;
                case "assignment.created":
                case "assignment.evaluated":
                case "assignment.reminder":
                case "assignment.zipready":
                    iconRes = R.drawable.assignments_neg_144;
                    break;
                case "news.created":
                    iconRes = R.drawable.news_neg_144;
                    break;
                default:
                    iconRes = R.drawable.notifications_pos_144;
                    break;
            }
            notificationViewHolder.iconView.setImageResource(iconRes);
            int descriptionRes;
            // The same grouping picks the icon's content description, so each icon has spoken text
            // that matches it.
            switch (notification.getEventType()) {
                case "assessment-test.created":
                case "assessment-test.reminder":
                case "assessment-test.evaluated":
                    descriptionRes = R.string.assessment_test;
                    break;
                case "assignment.created":
                case "assignment.reminder":
                case "assignment.evaluated":
                case "assignment.zipready":
                    descriptionRes = R.string.assignment;
                    break;
                case "news.created":
                    descriptionRes = R.string.news_item;
                    break;
                default:
                    descriptionRes = R.string.notification;
                    break;
            }
            notificationViewHolder.iconView.setContentDescription(this.context.getString(descriptionRes));
            // Stored so the touch listener and refreshHolders can repaint this row from its read
            // flag.
            notificationViewHolder.notification = notification;
            notificationViewHolder.notificationView.setBackgroundColor(notification.getIsRead() ? readBackgroundColor : unreadBackgroundColor);
            // The section header always uses the read background.
            notificationViewHolder.sectionHeader.setBackgroundColor(readBackgroundColor);
            notificationViewHolder.notificationView.setBackgroundColor(this.notifications[position].getIsRead() ? readBackgroundColor : unreadBackgroundColor);
        }
    }

    public final void refreshHolders() {
        // Placeholder holders are skipped; each notification holder repaints from the read flag of
        // its own bound notification.
        for (NotificationViewHolderBase notificationViewHolderBase : this.viewHolders) {
            if (notificationViewHolderBase instanceof NotificationViewHolder) {
                ((NotificationViewHolder) notificationViewHolderBase).updateReadState();
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // Maps the clicked row view back to its adapter position; -1 means the view no longer has
        // one.
        int position = this.recyclerView.getChildAdapterPosition(view);
        // The placeholder row has no notification behind it
        if (position < 0 || position >= this.notifications.length) {
            return;
        }
        this.listener.onNotificationClick(view, this.notifications[position]);
        // Repaints after the listener runs, so any change it made to a read flag shows at once.
        refreshHolders();
    }
}
