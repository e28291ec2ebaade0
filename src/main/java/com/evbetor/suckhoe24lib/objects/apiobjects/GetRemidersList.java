package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request for one page of a user's reminders of one type (1 = from a doctor, 0 = personal).
 */
public class GetRemidersList {
    private int UserId;
    private int RemiderTypeId;
    private int PageIndex;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getRemiderTypeId() {
        return RemiderTypeId;
    }

    public void setRemiderTypeId(int remiderTypeId) {
        RemiderTypeId = remiderTypeId;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }
}
