/*
 * Carries one doctor linked to the patient as a mutable bean. The three String setters replace
 * null with an empty string, and the ints start at 0. LastChatMessage starts as null and keeps
 * whatever is set, including null. It is Serializable, and UserResponse holds two instances of it.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

import java.io.Serializable;

/**
 * A doctor linked to the patient; DoctorPatient is the id of the doctor-patient relation that
 * chat uses.
 */
public class MyDoctor implements Serializable {
    private int UserId;
    private String Username = "";
    private String Fullname = "";
    private String Mobile = "";
    private int CallRoleId;
    /**
     * Separate from UserId: it identifies the doctor-patient relation, not the doctor, so code
     * that needs the doctor's account must read UserId instead.
     */
    private int DoctorPatient;
    /**
     * Null until set, and setLastChatMessage stores null as is, so callers must check it before
     * reading the message.
     */
    private UserChatMessage LastChatMessage;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = (username == null) ? "" : username;
    }

    public String getFullname() {
        return Fullname;
    }

    public void setFullname(String fullname) {
        Fullname = (fullname == null) ? "" : fullname;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = (mobile == null) ? "" : mobile;
    }

    public int getCallRoleId() {
        return CallRoleId;
    }

    public void setCallRoleId(int callRoleId) {
        CallRoleId = callRoleId;
    }

    public int getDoctorPatient() {
        return DoctorPatient;
    }

    public void setDoctorPatient(int doctorPatient) {
        DoctorPatient = doctorPatient;
    }

    public UserChatMessage getLastChatMessage() {
        return LastChatMessage;
    }

    public void setLastChatMessage(UserChatMessage lastChatMessage) {
        LastChatMessage = lastChatMessage;
    }
}
