package com.evbetor.suckhoe24lib.utils;

/**
 * Constants shared with the server.
 */
public class Constant {
    /**
     * FCM topic of the system notifications sent to every patient.
     */
    public static final String topic_sys_noti = "sys_noti";
}
