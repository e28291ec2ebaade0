/*
 * Holds a user id and two password strings, each starting as "" with a setter that turns null into
 * "", so an unset password is sent as an empty string.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request of changePass (CurrentPass checked) and initPass (NewPass only).
 */
public class ChangePass {
    private int UserId;
    private String CurrentPass = "";
    private String NewPass = "";

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getCurrentPass() {
        return CurrentPass;
    }

    public void setCurrentPass(String currentPass) {
        CurrentPass = (currentPass == null) ? "" : currentPass;
    }

    public String getNewPass() {
        return NewPass;
    }

    public void setNewPass(String newPass) {
        NewPass = (newPass == null) ? "" : newPass;
    }
}
