/*
 * Carries a request that moves the chat messages of one doctor-patient pair, as seen by one user,
 * from one status id to another, for example from unread to read. All four fields are ints that
 * start at 0 and are stored without checks.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request that moves the chat messages of a doctor-patient pair for a user from one status to
 * another (e.g. to read).
 */
public class UpdateChatMessageStatus {
    private int UserId;
    private int DoctorPatientId;
    /**
     * The From and To ids are never compared, so a request with both ids equal is built without
     * complaint.
     */
    private int FromUserChatMessageStatusId;
    private int ToUserChatMessageStatusId;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getDoctorPatientId() {
        return DoctorPatientId;
    }

    public void setDoctorPatientId(int doctorPatientId) {
        DoctorPatientId = doctorPatientId;
    }

    public int getFromUserChatMessageStatusId() {
        return FromUserChatMessageStatusId;
    }

    public void setFromUserChatMessageStatusId(int fromUserChatMessageStatusId) {
        FromUserChatMessageStatusId = fromUserChatMessageStatusId;
    }

    public int getToUserChatMessageStatusId() {
        return ToUserChatMessageStatusId;
    }

    public void setToUserChatMessageStatusId(int toUserChatMessageStatusId) {
        ToUserChatMessageStatusId = toUserChatMessageStatusId;
    }
}
