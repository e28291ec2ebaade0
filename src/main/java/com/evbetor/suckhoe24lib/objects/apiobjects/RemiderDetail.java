/*
 * Carries one occurrence of a reminder, or the request that confirms it: a reminder id, a notify
 * time as text, and a status id. NotifyTime starts empty and its setter replaces null with an
 * empty string, while the ints start at 0.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * One occurrence of a reminder (NotifyTime, status); also the request that confirms a reminder.
 */
public class RemiderDetail {
    private int RemiderId;
    private String NotifyTime = "";
    private int RemiderDetailStatusId;

    public int getRemiderId() {
        return RemiderId;
    }

    public void setRemiderId(int remiderId) {
        RemiderId = remiderId;
    }

    public String getNotifyTime() {
        return NotifyTime;
    }

    public void setNotifyTime(String notifyTime) {
        NotifyTime = (notifyTime == null) ? "" : notifyTime;
    }

    public int getRemiderDetailStatusId() {
        return RemiderDetailStatusId;
    }

    public void setRemiderDetailStatusId(int remiderDetailStatusId) {
        RemiderDetailStatusId = remiderDetailStatusId;
    }
}
