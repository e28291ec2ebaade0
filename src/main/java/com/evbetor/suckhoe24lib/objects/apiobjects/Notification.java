/*
 * Holds one user notification as a mutable bean with a getter and setter per field and no logic.
 * Every String setter turns null into an empty string, so those getters never return null, and the
 * int ids start at 0 until set. It is Serializable, and because every field is an int or a String,
 * the whole object can be written out as is.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

import java.io.Serializable;

/**
 * A notification of a user. ObjectId, SubjectId and TargetId are ids of the objects it is
 * about; NotificationCategory and NotificationTypeId select the screen that opens it.
 */
public class Notification implements Serializable {
    private int UserNotificationId;
    private int UserId;
    private int NotificationTypeId;
    /**
     * NotificationCategory, a String, and NotificationTypeId, an int, are set separately and never
     * checked against each other, so code that picks a screen from them must handle any pair of
     * values.
     */
    private String NotificationCategory = "";
    private String NotificationTitle = "";
    private int NotificationStatusId;
    /**
     * ObjectId, SubjectId and TargetId are 0 until set, and nothing here tells an unset id apart
     * from one that was sent as 0.
     */
    private int ObjectId;
    private int SubjectId;
    private String SubjectName = "";
    private int TargetId;
    private String TargetName = "";
    /**
     * Kept as the received text; nothing here parses or checks it as a date.
     */
    private String CrDateTime = "";

    public int getUserNotificationId() {
        return UserNotificationId;
    }

    public void setUserNotificationId(int userNotificationId) {
        UserNotificationId = userNotificationId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getNotificationTypeId() {
        return NotificationTypeId;
    }

    public void setNotificationTypeId(int notificationTypeId) {
        NotificationTypeId = notificationTypeId;
    }

    public String getNotificationCategory() {
        return NotificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        NotificationCategory = (notificationCategory == null) ? "" : notificationCategory;
    }

    public String getNotificationTitle() {
        return NotificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        NotificationTitle = (notificationTitle == null) ? "" : notificationTitle;
    }

    public int getNotificationStatusId() {
        return NotificationStatusId;
    }

    public void setNotificationStatusId(int notificationStatusId) {
        NotificationStatusId = notificationStatusId;
    }

    public int getObjectId() {
        return ObjectId;
    }

    public void setObjectId(int objectId) {
        ObjectId = objectId;
    }

    public int getSubjectId() {
        return SubjectId;
    }

    public void setSubjectId(int subjectId) {
        SubjectId = subjectId;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = (subjectName == null) ? "" : subjectName;
    }

    public int getTargetId() {
        return TargetId;
    }

    public void setTargetId(int targetId) {
        TargetId = targetId;
    }

    public String getTargetName() {
        return TargetName;
    }

    public void setTargetName(String targetName) {
        TargetName = (targetName == null) ? "" : targetName;
    }

    public String getCrDateTime() {
        return CrDateTime;
    }

    public void setCrDateTime(String crDateTime) {
        CrDateTime = (crDateTime == null) ? "" : crDateTime;
    }
}
