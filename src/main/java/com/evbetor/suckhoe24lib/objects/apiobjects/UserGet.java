package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request carrying a user id.
 */
public class UserGet {
    private int UserId;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }
}
