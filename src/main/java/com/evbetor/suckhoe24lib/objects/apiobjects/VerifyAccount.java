/*
 * Carries a mobile, the code sent to it, and a user id that is 0 for a registration. Both String
 * setters replace null with an empty string. UserId starts at 0, so a new object already fits the
 * registration case.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request that checks the code sent to a mobile; UserId 0 for a registration.
 */
public class VerifyAccount {
    private int UserId;
    private String Mobile = "";
    private String VerifyCode = "";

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

    public String getVerifyCode() {
        return VerifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        VerifyCode = (verifyCode == null) ? "" : verifyCode;
    }
}
