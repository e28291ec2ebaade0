/*
 * Carries the mobile and password for a login; both setters turn null into an empty string, so the
 * getters never return null.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Login request.
 */
public class UserLogin {
    private String Mobile = "";
    private String Password = "";

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = (mobile == null) ? "" : mobile;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = (password == null) ? "" : password;
    }
}
