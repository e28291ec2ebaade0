package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request that adds an account by mobile to a user's device (CreateNew 1 = a new account).
 */
public class UserAdd {
    private int UserId;
    private String Mobile = "";
    private int CreateNew;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = (mobile == null) ? "" : mobile;
    }

    public int getCreateNew() {
        return CreateNew;
    }

    public void setCreateNew(int createNew) {
        CreateNew = createNew;
    }
}
