package com.evbetor.suckhoe24lib.objects.stringee;

/**
 * The "data" of a Stringee call push. Its JSON names are lower camel case, as Stringee sends them;
 * a name missing from the push stays null.
 */
public class NotificationData {
    private String callId;
    private String callStatus;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }
}
