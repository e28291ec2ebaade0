/*
 * Holds one system mail as a mutable bean. The same class serves as the request, which carries the
 * id, and as the answer, which carries the title and HTML content. Every String setter replaces
 * null with an empty string, and each int starts at 0.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * A system mail; request (id) and answer (HTML content) of getSystemNotificationDetail.
 */
public class SystemNotification {
    private int SystemNotificationId;
    private int CrUserId;
    private String SystemNotificationTitle = "";
    /**
     * Holds the HTML exactly as received; nothing here escapes or strips it, so a view that shows
     * it must treat it as markup.
     */
    private String SystemNotificationContent = "";
    private int NotificationStatusId;
    /**
     * SentDateTime and CrDateTime are separate times kept as text; neither is parsed or compared
     * here.
     */
    private String SentDateTime = "";
    private String CrDateTime = "";

    public int getSystemNotificationId() {
        return SystemNotificationId;
    }

    public void setSystemNotificationId(int systemNotificationId) {
        SystemNotificationId = systemNotificationId;
    }

    public int getCrUserId() {
        return CrUserId;
    }

    public void setCrUserId(int crUserId) {
        CrUserId = crUserId;
    }

    public String getSystemNotificationTitle() {
        return SystemNotificationTitle;
    }

    public void setSystemNotificationTitle(String systemNotificationTitle) {
        SystemNotificationTitle = (systemNotificationTitle == null) ? "" : systemNotificationTitle;
    }

    public String getSystemNotificationContent() {
        return SystemNotificationContent;
    }

    public void setSystemNotificationContent(String systemNotificationContent) {
        SystemNotificationContent = (systemNotificationContent == null) ? "" : systemNotificationContent;
    }

    public int getNotificationStatusId() {
        return NotificationStatusId;
    }

    public void setNotificationStatusId(int notificationStatusId) {
        NotificationStatusId = notificationStatusId;
    }

    public String getSentDateTime() {
        return SentDateTime;
    }

    public void setSentDateTime(String sentDateTime) {
        SentDateTime = (sentDateTime == null) ? "" : sentDateTime;
    }

    public String getCrDateTime() {
        return CrDateTime;
    }

    public void setCrDateTime(String crDateTime) {
        CrDateTime = (crDateTime == null) ? "" : crDateTime;
    }
}
