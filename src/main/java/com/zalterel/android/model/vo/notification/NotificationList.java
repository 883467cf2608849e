package com.zalterel.android.model.vo.notification;

/**
 * {@link NotificationList} contains all Notifications for a User and a count of how many are unread.
 */
@SuppressWarnings({"UnusedDeclaration", "MismatchedQueryAndUpdateOfCollection"})
public class NotificationList {

    // Null until set; toString prints the array reference, not its contents.
    private Notification[] notifications;
    // The unread count is kept as a String, so callers must parse it before doing arithmetic.
    private String unreadCount;

    public Notification[] getNotifications() {
        return notifications;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setNotifications(Notification[] notifications) {
        this.notifications = notifications;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public String toString() {
        return "ClassPojo [notifications = " + notifications + ", unreadCount = " + unreadCount + "]";
    }
}
