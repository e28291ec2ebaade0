/*
 * Carries two user ids, the owner and the sub-account to remove; both are 0 until set and are not
 * checked against each other.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request that removes a sub-account from a user.
 */
public class UserRemoveSubUser {
    private int UserId;
    private int SubUserId;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getSubUserId() {
        return SubUserId;
    }

    public void setSubUserId(int subUserId) {
        SubUserId = subUserId;
    }
}
