/*
 * Mutable value holder for one notification event: a room, an open window, an evaluation date,
 * related handin, news and user ids, and display strings such as URLs and image text. It has no
 * constructor logic and no validation, so every field starts as null and holds whatever the
 * setters last stored. Notification holds one Event, and Notification.toString embeds this class's
 * toString output.
 */
package com.zalterel.android.model.vo.notification;

import java.util.Date;

public class Event {

    private Date evaluationDate;
    private String roomName;
    private String roomId;
    /**
     * Nothing here checks that openFrom is before openUntil or that either one is set; callers
     * must handle a null or reversed window themselves.
     */
    private Date openFrom;
    private Date openUntil;
    /**
     * The handin id and news id are independent fields; nothing here requires exactly one of them
     * to be set.
     */
    private String handinId;
    private String newsId;
    private String id;
    private String institutionUuid;
    private String userId;
    private String userFullName;
    private String url;
    private String imageUrl;
    private String imageText;
    private String news;

    /**
     * Each Date getter returns the stored instance itself, so mutating the returned object changes
     * this Event's state too.
     */
    public Date getEvaluationDate() {
        return evaluationDate;
    }

    public String getHandinId() {
        return handinId;
    }

    public String getId() {
        return id;
    }

    public String getImageText() {
        return imageText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInstitutionUuid() {
        return institutionUuid;
    }

    public String getNews() {
        return news;
    }

    public String getNewsId() {
        return newsId;
    }

    public Date getOpenFrom() {
        return openFrom;
    }

    public Date getOpenUntil() {
        return openUntil;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getUrl() {
        return url;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Each Date setter keeps the caller's reference without copying it, so later changes to that
     * Date by the caller show up here.
     */
    public void setEvaluationDate(Date evaluationDate) {
        this.evaluationDate = evaluationDate;
    }

    public void setHandinId(String handinId) {
        this.handinId = handinId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageText(String imageText) {
        this.imageText = imageText;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInstitutionUuid(String institutionUuid) {
        this.institutionUuid = institutionUuid;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setOpenFrom(Date openFrom) {
        this.openFrom = openFrom;
    }

    public void setOpenUntil(Date openUntil) {
        this.openUntil = openUntil;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints fields in a different order from their declarations (the dates come first); dates
        // go through Date.toString and are shown unquoted, strings are wrapped in single quotes,
        // and null fields print as the text null.
        return "Event{" +
                "openFrom=" + openFrom +
                ", openUntil=" + openUntil +
                ", evaluationDate=" + evaluationDate +
                ", roomName='" + roomName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", handinId='" + handinId + '\'' +
                ", newsId='" + newsId + '\'' +
                ", id='" + id + '\'' +
                ", institutionUuid='" + institutionUuid + '\'' +
                ", userId='" + userId + '\'' +
                ", userFullName='" + userFullName + '\'' +
                ", url='" + url + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageText='" + imageText + '\'' +
                ", news='" + news + '\'' +
                '}';
    }
}
