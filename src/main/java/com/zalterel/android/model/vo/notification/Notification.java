/*
 * Mutable value holder for one user-facing notification: sender, title, description, delivery and
 * expiry times, read and seen flags, and an optional nested Event with its type string. The fields
 * start at Java defaults, so the strings, dates and event are null and both flags are false until
 * a setter runs. toString includes the nested Event's own toString.
 */
package com.zalterel.android.model.vo.notification;

import java.util.Date;

public class Notification {

    private String sender;
    private String id;
    /**
     * Read and seen are tracked as two separate flags; nothing here makes one imply the other.
     */
    private boolean isRead;
    private boolean isSeen;
    private String title;
    private Date deliveryAt;
    /**
     * It may stay null; callers reading event fields must check it first.
     */
    private Event event;
    private String description;
    private String referenceId;
    private String eventType;
    private String url;
    /**
     * expiryAt is only stored and returned; nothing in this class compares it with the current
     * time or with deliveryAt.
     */
    private Date expiryAt;

    public Date getDeliveryAt() {
        return deliveryAt;
    }

    public String getDescription() {
        return description;
    }

    public Event getEvent() {
        return event;
    }

    public String getEventType() {
        return eventType;
    }

    public Date getExpiryAt() {
        return expiryAt;
    }

    public String getId() {
        return id;
    }

    /**
     * The read flag is exposed as getIsRead/setIsRead, while the seen flag uses isSeen/setIsSeen;
     * keep both name pairs as they are when renaming fields, because they differ in style.
     */
    public boolean getIsRead() {
        return isRead;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setDeliveryAt(Date deliveryAt) {
        this.deliveryAt = deliveryAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setExpiryAt(Date expiryAt) {
        this.expiryAt = expiryAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The event field is concatenated directly, so a null event prints as null and a set one
        // expands into its full Event text inside this string.
        return "Notification{" +
                "sender='" + sender + '\'' +
                ", id='" + id + '\'' +
                ", isRead=" + isRead +
                ", isSeen=" + isSeen +
                ", title='" + title + '\'' +
                ", deliveryAt=" + deliveryAt +
                ", event=" + event +
                ", description='" + description + '\'' +
                ", referenceId='" + referenceId + '\'' +
                ", eventType='" + eventType + '\'' +
                ", url='" + url + '\'' +
                ", expiryAt=" + expiryAt +
                '}';
    }
}
