/*
 * Plain bean carrying the settings of one ABPM report request, with no logic beyond getters and
 * setters. Every int field starts at 0 and is sent as 0 unless set. The two threshold strings
 * start as "" and their setters turn null into "", so neither getter returns null after
 * construction or a setter call.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request of the ABPM report of a holter: awake/asleep and day/night windows (hours and
 * minutes), measuring intervals, BP thresholds, meeting time and the white-coat flag.
 */
public class ABPMReportRequest {
    /**
     * Identifies the holter the report is for; it is left at 0 if never set.
     */
    private int HolterId;
    private int PatientUserId;
    /**
     * The asleep window's start has an hour field and a minute field, but its end has only an hour
     * field; the awake window below has the same shape.
     */
    private int AsleepTimeFrom;
    private int AsleepMinuteFrom;
    private int AsleepTimeTo;
    private int AwakeTimeFrom;
    private int AwakeMinuteFrom;
    private int AwakeTimeTo;
    /**
     * DayInterval and NightInterval are plain ints with no range check here; any value, including
     * 0 or a negative one, is sent as set.
     */
    private int DayInterval;
    private int NightInterval;
    /**
     * Unlike the awake and asleep windows, the day and night windows have no minute fields at all.
     */
    private int DayTimeFrom;
    private int DayTimeTo;
    private int NightTimeFrom;
    private int NightTimeTo;
    /**
     * The thresholds are free text, not numbers, so no parsing or format check happens in this
     * class.
     */
    private String DayBPThreshold = "";
    private String NightBPThreshold = "";
    /**
     * MeetHour and MeetMinute are separate ints with no range check, so 25 or 70 would be sent as
     * is.
     */
    private int MeetHour;
    private int MeetMinute;
    /**
     * An int used as a flag; the class does not limit it to 0 and 1.
     */
    private int CheckWhiteCoat;

    public int getHolterId() {
        return HolterId;
    }

    public void setHolterId(int holterId) {
        HolterId = holterId;
    }

    public int getPatientUserId() {
        return PatientUserId;
    }

    public void setPatientUserId(int patientUserId) {
        PatientUserId = patientUserId;
    }

    public int getAsleepTimeFrom() {
        return AsleepTimeFrom;
    }

    public void setAsleepTimeFrom(int asleepTimeFrom) {
        AsleepTimeFrom = asleepTimeFrom;
    }

    public int getAsleepMinuteFrom() {
        return AsleepMinuteFrom;
    }

    public void setAsleepMinuteFrom(int asleepMinuteFrom) {
        AsleepMinuteFrom = asleepMinuteFrom;
    }

    public int getAsleepTimeTo() {
        return AsleepTimeTo;
    }

    public void setAsleepTimeTo(int asleepTimeTo) {
        AsleepTimeTo = asleepTimeTo;
    }

    public int getAwakeTimeFrom() {
        return AwakeTimeFrom;
    }

    public void setAwakeTimeFrom(int awakeTimeFrom) {
        AwakeTimeFrom = awakeTimeFrom;
    }

    public int getAwakeMinuteFrom() {
        return AwakeMinuteFrom;
    }

    public void setAwakeMinuteFrom(int awakeMinuteFrom) {
        AwakeMinuteFrom = awakeMinuteFrom;
    }

    public int getAwakeTimeTo() {
        return AwakeTimeTo;
    }

    public void setAwakeTimeTo(int awakeTimeTo) {
        AwakeTimeTo = awakeTimeTo;
    }

    public int getDayInterval() {
        return DayInterval;
    }

    public void setDayInterval(int dayInterval) {
        DayInterval = dayInterval;
    }

    public int getNightInterval() {
        return NightInterval;
    }

    public void setNightInterval(int nightInterval) {
        NightInterval = nightInterval;
    }

    public int getDayTimeFrom() {
        return DayTimeFrom;
    }

    public void setDayTimeFrom(int dayTimeFrom) {
        DayTimeFrom = dayTimeFrom;
    }

    public int getDayTimeTo() {
        return DayTimeTo;
    }

    public void setDayTimeTo(int dayTimeTo) {
        DayTimeTo = dayTimeTo;
    }

    public int getNightTimeFrom() {
        return NightTimeFrom;
    }

    public void setNightTimeFrom(int nightTimeFrom) {
        NightTimeFrom = nightTimeFrom;
    }

    public int getNightTimeTo() {
        return NightTimeTo;
    }

    public void setNightTimeTo(int nightTimeTo) {
        NightTimeTo = nightTimeTo;
    }

    public String getDayBPThreshold() {
        return DayBPThreshold;
    }

    public void setDayBPThreshold(String dayBPThreshold) {
        DayBPThreshold = (dayBPThreshold == null) ? "" : dayBPThreshold;
    }

    public String getNightBPThreshold() {
        return NightBPThreshold;
    }

    public void setNightBPThreshold(String nightBPThreshold) {
        NightBPThreshold = (nightBPThreshold == null) ? "" : nightBPThreshold;
    }

    public int getMeetHour() {
        return MeetHour;
    }

    public void setMeetHour(int meetHour) {
        MeetHour = meetHour;
    }

    public int getMeetMinute() {
        return MeetMinute;
    }

    public void setMeetMinute(int meetMinute) {
        MeetMinute = meetMinute;
    }

    public int getCheckWhiteCoat() {
        return CheckWhiteCoat;
    }

    public void setCheckWhiteCoat(int checkWhiteCoat) {
        CheckWhiteCoat = checkWhiteCoat;
    }
}
