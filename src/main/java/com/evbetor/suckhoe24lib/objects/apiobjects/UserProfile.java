/*
 * Carries the user id for a profile request; it is 0 until set.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request of a user's profile.
 */
public class UserProfile {
    private int UserId;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }
}
