/*
 * Represents one chat message as seen by a user, with sender and receiver ids and names, message
 * content, status, type and a creation timestamp kept as a string. Instances are Serializable and
 * sort by ChatMessageId alone through compareTo. Every String field starts as "" and its setter
 * turns null into "", so after ordinary construction and setting those getters return non-null
 * text.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class UserChatMessage implements Comparable<UserChatMessage>, Serializable {
    private int UserChatMessageId;
    private int UserId;
    private int ChatMessageId;
    private int SendUserId;
    private int ReceiveUserId;
    private int DoctorPatientId;
    private int UserChatMessageStatusId;
    private int ChatMessageType;
    private String SendUserName = "";
    private String ReceiveUserName = "";
    private String MessageContent = "";
    /**
     * Timestamp text is stored as received and is never parsed here.
     */
    private String CrDateTime = "";

    public int getUserChatMessageId() {
        return UserChatMessageId;
    }

    public void setUserChatMessageId(int userChatMessageId) {
        UserChatMessageId = userChatMessageId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getChatMessageId() {
        return ChatMessageId;
    }

    public void setChatMessageId(int chatMessageId) {
        ChatMessageId = chatMessageId;
    }

    public int getSendUserId() {
        return SendUserId;
    }

    public void setSendUserId(int sendUserId) {
        SendUserId = sendUserId;
    }

    public String getSendUserName() {
        return SendUserName;
    }

    public void setSendUserName(String sendUserName) {
        SendUserName = (sendUserName == null) ? "" : sendUserName;
    }

    public int getReceiveUserId() {
        return ReceiveUserId;
    }

    public void setReceiveUserId(int receiveUserId) {
        ReceiveUserId = receiveUserId;
    }

    public String getReceiveUserName() {
        return ReceiveUserName;
    }

    public void setReceiveUserName(String receiveUserName) {
        ReceiveUserName = (receiveUserName == null) ? "" : receiveUserName;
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

    public String getCrDateTime() {
        return CrDateTime;
    }

    public void setCrDateTime(String crDateTime) {
        CrDateTime = (crDateTime == null) ? "" : crDateTime;
    }

    public int getUserChatMessageStatusId() {
        return UserChatMessageStatusId;
    }

    public void setUserChatMessageStatusId(int userChatMessageStatusId) {
        UserChatMessageStatusId = userChatMessageStatusId;
    }

    public int getChatMessageType() {
        return ChatMessageType;
    }

    public void setChatMessageType(int chatMessageType) {
        ChatMessageType = chatMessageType;
    }

    /**
     * Orders ascending by ChatMessageId only: ids 5 and 9 give -1, and 9 and 5 give 1. Explicit
     * comparisons are used instead of subtracting the ids, because subtraction could overflow when
     * the ids are far apart, such as Integer.MIN_VALUE and 1. Two messages with equal
     * ChatMessageId compare as 0 even when other fields differ, so a TreeSet keeps only one of
     * them.
     */
    @Override
    public int compareTo(@NonNull UserChatMessage userChatMessage) {
        if (ChatMessageId > userChatMessage.ChatMessageId) {
            return 1;
        }
        if (ChatMessageId < userChatMessage.ChatMessageId) {
            return -1;
        }
        return 0;
    }
}
