/*
 * Carries registration data: the mobile, the full name, and the device's id and model. Every
 * setter replaces null with an empty string, so all four getters return non-null strings. When the
 * class is used only to check a mobile, the other fields may stay empty.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Registration request, also used to check a mobile number.
 */
public class UserRegist {
    private String Mobile = "";
    private String Fullname = "";
    private String DeviceId = "";
    private String DeviceModel = "";

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = (mobile == null) ? "" : mobile;
    }

    public String getFullname() {
        return Fullname;
    }

    public void setFullname(String fullname) {
        Fullname = (fullname == null) ? "" : fullname;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = (deviceId == null) ? "" : deviceId;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = (deviceModel == null) ? "" : deviceModel;
    }
}
