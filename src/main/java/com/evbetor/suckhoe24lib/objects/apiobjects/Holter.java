/*
 * Plain bean for one holter as sent to and received from the server, with getters and setters
 * only. Every String field starts as "" and its setter turns null into "", so after construction
 * or a setter call no getter returns null. The int fields start at 0, so a fresh Holter has
 * HolterStatusId 0, which is neither running nor cancelled.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * A holter (ambulatory BP monitoring plan). Times are "dd/MM/yyyy HH:mm:ss" strings, intervals
 * are minutes; HolterStatusId 1 = running, 2 = cancelled. ClientId is made on the phone, HolterId
 * by the server (0 until synced).
 */
public class Holter {
    /**
     * Is 0 on a new object until a setter or the server's answer sets it.
     */
    private int HolterId;
    /**
     * Not generated by this class; it stays "" until setClientId is called.
     */
    private String ClientId = "";
    private int PatientUserId;
    /**
     * CrUserId and CrDateTime are separate from PatientUserId and StartDateTime; the class does
     * not link or compare them.
     */
    private int CrUserId;
    private String CrDateTime = "";
    private String DeviceModel = "";
    /**
     * Start and finish are strings, so no date parsing or order check happens here; a finish
     * before the start would be kept as set.
     */
    private String StartDateTime = "";
    private String FinishDateTime = "";
    /**
     * One interval for the day and one for the night; for example, 15 and 30 would be kept as 15
     * and 30, with no check that either is positive.
     */
    private int HolterInterval;
    private int NightHolterInterval;
    /**
     * Plain int; values other than the two named ones are not rejected.
     */
    private int HolterStatusId;
    /**
     * The day and night windows are held as strings and stay "" until set.
     */
    private String DayStartTime = "";
    private String DayFinishTime = "";
    private String NightStartTime = "";
    private String NightFinishTime = "";
    /**
     * AwakeStart and AsleepStart are ints kept apart from the AwakeStartTime and AsleepStartTime
     * strings below; the class holds both forms and does not keep one in step with the other.
     */
    private int AwakeStart;
    private int AsleepStart;
    private String AwakeStartTime = "";
    private String AsleepStartTime = "";
    private String AsleepFinishTime = "";
    /**
     * The get-up window has start and finish strings like the asleep window, each defaulting to
     * "".
     */
    private String GetUpStartTime = "";
    private String GetUpFinishTime = "";

    public int getHolterId() {
        return HolterId;
    }

    public void setHolterId(int holterId) {
        HolterId = holterId;
    }

    public String getClientId() {
        return ClientId;
    }

    public void setClientId(String clientId) {
        ClientId = (clientId == null) ? "" : clientId;
    }

    public int getPatientUserId() {
        return PatientUserId;
    }

    public void setPatientUserId(int patientUserId) {
        PatientUserId = patientUserId;
    }

    public int getCrUserId() {
        return CrUserId;
    }

    public void setCrUserId(int crUserId) {
        CrUserId = crUserId;
    }

    public String getCrDateTime() {
        return CrDateTime;
    }

    public void setCrDateTime(String crDateTime) {
        CrDateTime = (crDateTime == null) ? "" : crDateTime;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = (deviceModel == null) ? "" : deviceModel;
    }

    public String getStartDateTime() {
        return StartDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        StartDateTime = (startDateTime == null) ? "" : startDateTime;
    }

    public String getFinishDateTime() {
        return FinishDateTime;
    }

    public void setFinishDateTime(String finishDateTime) {
        FinishDateTime = (finishDateTime == null) ? "" : finishDateTime;
    }

    public int getHolterInterval() {
        return HolterInterval;
    }

    public void setHolterInterval(int holterInterval) {
        HolterInterval = holterInterval;
    }

    public int getNightHolterInterval() {
        return NightHolterInterval;
    }

    public void setNightHolterInterval(int nightHolterInterval) {
        NightHolterInterval = nightHolterInterval;
    }

    public int getHolterStatusId() {
        return HolterStatusId;
    }

    public void setHolterStatusId(int holterStatusId) {
        HolterStatusId = holterStatusId;
    }

    public String getDayStartTime() {
        return DayStartTime;
    }

    public void setDayStartTime(String dayStartTime) {
        DayStartTime = (dayStartTime == null) ? "" : dayStartTime;
    }

    public String getDayFinishTime() {
        return DayFinishTime;
    }

    public void setDayFinishTime(String dayFinishTime) {
        DayFinishTime = (dayFinishTime == null) ? "" : dayFinishTime;
    }

    public String getNightStartTime() {
        return NightStartTime;
    }

    public void setNightStartTime(String nightStartTime) {
        NightStartTime = (nightStartTime == null) ? "" : nightStartTime;
    }

    public String getNightFinishTime() {
        return NightFinishTime;
    }

    public void setNightFinishTime(String nightFinishTime) {
        NightFinishTime = (nightFinishTime == null) ? "" : nightFinishTime;
    }

    public int getAwakeStart() {
        return AwakeStart;
    }

    public void setAwakeStart(int awakeStart) {
        AwakeStart = awakeStart;
    }

    public int getAsleepStart() {
        return AsleepStart;
    }

    public void setAsleepStart(int asleepStart) {
        AsleepStart = asleepStart;
    }

    public String getAwakeStartTime() {
        return AwakeStartTime;
    }

    public void setAwakeStartTime(String awakeStartTime) {
        AwakeStartTime = (awakeStartTime == null) ? "" : awakeStartTime;
    }

    public String getAsleepStartTime() {
        return AsleepStartTime;
    }

    public void setAsleepStartTime(String asleepStartTime) {
        AsleepStartTime = (asleepStartTime == null) ? "" : asleepStartTime;
    }

    public String getAsleepFinishTime() {
        return AsleepFinishTime;
    }

    public void setAsleepFinishTime(String asleepFinishTime) {
        AsleepFinishTime = (asleepFinishTime == null) ? "" : asleepFinishTime;
    }

    public String getGetUpStartTime() {
        return GetUpStartTime;
    }

    public void setGetUpStartTime(String getUpStartTime) {
        GetUpStartTime = (getUpStartTime == null) ? "" : getUpStartTime;
    }

    public String getGetUpFinishTime() {
        return GetUpFinishTime;
    }

    public void setGetUpFinishTime(String getUpFinishTime) {
        GetUpFinishTime = (getUpFinishTime == null) ? "" : getUpFinishTime;
    }
}
