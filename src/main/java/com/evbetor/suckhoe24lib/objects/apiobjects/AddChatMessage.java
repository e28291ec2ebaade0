/*
 * Plain request bean for one chat message. Its three int ids default to 0, and its text field
 * starts as "" with a setter that maps null to "", so getMessageContent never returns null after a
 * setter call.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request that sends one chat message of a doctor-patient pair.
 */
public class AddChatMessage {
    private int SendUserId;
    private int ReceiveUserId;
    /**
     * Ties the message to a doctor-patient pair id; the sender and receiver ids are set
     * separately.
     */
    private int DoctorPatientId;
    private String MessageContent = "";

    public int getSendUserId() {
        return SendUserId;
    }

    public void setSendUserId(int sendUserId) {
        SendUserId = sendUserId;
    }

    public int getReceiveUserId() {
        return ReceiveUserId;
    }

    public void setReceiveUserId(int receiveUserId) {
        ReceiveUserId = receiveUserId;
    }

    public int getDoctorPatientId() {
        return DoctorPatientId;
    }

    public void setDoctorPatientId(int doctorPatientId) {
        DoctorPatientId = doctorPatientId;
    }

    public String getMessageContent() {
        return MessageContent;
    }

    public void setMessageContent(String messageContent) {
        MessageContent = (messageContent == null) ? "" : messageContent;
    }
}
