/*
 * Holds one reminder as a mutable, Serializable bean, and names in TypeUpdateRemider the kinds of
 * change applied to locally stored reminders. Every String field starts empty and its setter turns
 * null into an empty string; the int fields start at 0 and Check starts false. The schedule is
 * split across Tick_Date, Tick_Hour, Tick_Minute, BeginDateTime and FinishDateTime, and nothing
 * here keeps them consistent. StatusUpdate and Check are local markers kept beside the server
 * fields: one records an unsynced change, the other a list selection.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

import java.io.Serializable;

/**
 * A reminder. Tick_Date is "dd/MM/yyyy HH:mm:ss"; RemiderTypeId 1 = from a doctor; StatusId 1 =
 * on; StatusUpdate 1 = changed here and not yet on the server; Check marks a row selected in
 * the list.
 */
public class Remider implements Serializable {
    /**
     * What RemiderSql.updateByListToSqlite changes in the local rows.
     */
    public enum TypeUpdateRemider {
        /**
         * If these ordinals are ever stored or compared, adding a constant anywhere but the end
         * shifts the ordinals of every constant after it.
         */
        STATUSID, STATUSDELETE, ASYNCINSERT, ASYNCUPDATE, ASYNCDELETE
    }

    private int RemiderId;
    private int UserId;
    private int RemiderTypeId;
    private int RemiderContentTypeId;
    private int RepeatRemiderTypeId;
    private String RemiderTitle = "";
    private String RemiderDesc = "";
    /**
     * Tick_Hour and Tick_Minute are kept apart from this string, and nothing checks that they
     * agree with its time part; for example, a Tick_Date ending in 08:30:00 with Tick_Hour 9 is
     * accepted.
     */
    private String Tick_Date = "";
    /**
     * There is no range check: any int is stored, including values outside 0 to 23 for the hour or
     * 0 to 59 for the minute.
     */
    private int Tick_Hour;
    private int Tick_Minute;
    private String BeginDateTime = "";
    private String FinishDateTime = "";
    private int SoundStatus;
    private int VibrateStatus;
    private String UriNhacchuong = "";
    private int StatusId;
    /**
     * A value of 1 marks a change made here that the server does not have yet; this class never
     * resets it, so whoever sends the reminder must.
     */
    private int StatusUpdate;
    private int CrUserId;
    private String CrUserName = "";
    private String CrDateTime = "";
    private String DeviceId = "";
    private String DeviceModel = "";
    /**
     * A list-selection marker, not data from the server; note that its getter is named getCheck,
     * not isCheck.
     */
    private boolean Check;

    public int getRemiderId() {
        return RemiderId;
    }

    public void setRemiderId(int remiderId) {
        RemiderId = remiderId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getRemiderTypeId() {
        return RemiderTypeId;
    }

    public void setRemiderTypeId(int remiderTypeId) {
        RemiderTypeId = remiderTypeId;
    }

    public int getRemiderContentTypeId() {
        return RemiderContentTypeId;
    }

    public void setRemiderContentTypeId(int remiderContentTypeId) {
        RemiderContentTypeId = remiderContentTypeId;
    }

    public int getRepeatRemiderTypeId() {
        return RepeatRemiderTypeId;
    }

    public void setRepeatRemiderTypeId(int repeatRemiderTypeId) {
        RepeatRemiderTypeId = repeatRemiderTypeId;
    }

    public String getRemiderTitle() {
        return RemiderTitle;
    }

    public void setRemiderTitle(String remiderTitle) {
        RemiderTitle = (remiderTitle == null) ? "" : remiderTitle;
    }

    public String getRemiderDesc() {
        return RemiderDesc;
    }

    public void setRemiderDesc(String remiderDesc) {
        RemiderDesc = (remiderDesc == null) ? "" : remiderDesc;
    }

    public String getTick_Date() {
        return Tick_Date;
    }

    public void setTick_Date(String tick_Date) {
        Tick_Date = (tick_Date == null) ? "" : tick_Date;
    }

    public int getTick_Hour() {
        return Tick_Hour;
    }

    public void setTick_Hour(int tick_Hour) {
        Tick_Hour = tick_Hour;
    }

    public int getTick_Minute() {
        return Tick_Minute;
    }

    public void setTick_Minute(int tick_Minute) {
        Tick_Minute = tick_Minute;
    }

    public String getBeginDateTime() {
        return BeginDateTime;
    }

    public void setBeginDateTime(String beginDateTime) {
        BeginDateTime = (beginDateTime == null) ? "" : beginDateTime;
    }

    public String getFinishDateTime() {
        return FinishDateTime;
    }

    public void setFinishDateTime(String finishDateTime) {
        FinishDateTime = (finishDateTime == null) ? "" : finishDateTime;
    }

    public int getSoundStatus() {
        return SoundStatus;
    }

    public void setSoundStatus(int soundStatus) {
        SoundStatus = soundStatus;
    }

    public int getVibrateStatus() {
        return VibrateStatus;
    }

    public void setVibrateStatus(int vibrateStatus) {
        VibrateStatus = vibrateStatus;
    }

    public String getUriNhacchuong() {
        return UriNhacchuong;
    }

    public void setUriNhacchuong(String uriNhacchuong) {
        UriNhacchuong = (uriNhacchuong == null) ? "" : uriNhacchuong;
    }

    public int getStatusId() {
        return StatusId;
    }

    public void setStatusId(int statusId) {
        StatusId = statusId;
    }

    public int getStatusUpdate() {
        return StatusUpdate;
    }

    public void setStatusUpdate(int statusUpdate) {
        StatusUpdate = statusUpdate;
    }

    public int getCrUserId() {
        return CrUserId;
    }

    public void setCrUserId(int crUserId) {
        CrUserId = crUserId;
    }

    public String getCrUserName() {
        return CrUserName;
    }

    public void setCrUserName(String crUserName) {
        CrUserName = (crUserName == null) ? "" : crUserName;
    }

    public String getCrDateTime() {
        return CrDateTime;
    }

    public void setCrDateTime(String crDateTime) {
        CrDateTime = (crDateTime == null) ? "" : crDateTime;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = (deviceId == null) ? "" : deviceId;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = (deviceModel == null) ? "" : deviceModel;
    }

    public boolean getCheck() {
        return Check;
    }

    public void setCheck(boolean check) {
        Check = check;
    }
}
