/*
 * Plain query bean of three ints defaulting to 0, so a fresh instance already asks for every
 * notification type, since type 0 means all.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request for one page of a user's notifications; NotificationTypeId 0 means all types.
 */
public class GetNotifications {
    private int UserId;
    private int NotificationTypeId;
    /**
     * Not range-checked; any int is sent.
     */
    private int PageIndex;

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

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }
}
