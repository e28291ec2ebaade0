/*
 * Holds one blood-pressure reading as a plain mutable bean: each field has a getter and a setter,
 * and nothing is computed or checked. The four String setters turn null into an empty string, so
 * those getters never return null. The int fields start at 0, and the nested PressureResult starts
 * as null and is stored exactly as given.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * One blood-pressure reading. MeasureTime is "dd/MM/yyyy HH:mm:ss"; HolterId/HolterClientId
 * link it to a holter; PressureResult is its classification.
 */
public class MeasurementResultStore {
    private int MeasurementResultId;
    private int UserPatientId;
    private int UserMeasureId;
    /**
     * Starts empty and stays non-null, but the format named in the class comment is never checked,
     * so a malformed time string is stored as is.
     */
    private String MeasureTime = "";
    private int BPSystolic;
    private int BPDiastolic;
    /**
     * Stored as given; nothing here derives it from BPSystolic and BPDiastolic, so whoever fills
     * the object must set all three.
     */
    private int BPAverage;
    private int PulseRate;
    private String BPDeviceId = "";
    private String DeviceModel = "";
    /**
     * An int flag rather than a boolean; it is 0 until set, and any value is accepted.
     */
    private int IsAutoMeasure;
    private int HolterId;
    private String HolterClientId = "";
    /**
     * PressureResultId and the PressureResult object are set separately, and nothing keeps them
     * naming the same result.
     */
    private int PressureResultId;
    /**
     * The field has the same name as its type; Java resolves each use by context, so the
     * declaration and getPressureResult's return type do not clash.
     */
    private PressureResult PressureResult;

    public int getMeasurementResultId() {
        return MeasurementResultId;
    }

    public void setMeasurementResultId(int measurementResultId) {
        MeasurementResultId = measurementResultId;
    }

    public int getUserPatientId() {
        return UserPatientId;
    }

    public void setUserPatientId(int userPatientId) {
        UserPatientId = userPatientId;
    }

    public int getUserMeasureId() {
        return UserMeasureId;
    }

    public void setUserMeasureId(int userMeasureId) {
        UserMeasureId = userMeasureId;
    }

    public String getMeasureTime() {
        return MeasureTime;
    }

    public void setMeasureTime(String measureTime) {
        MeasureTime = (measureTime == null) ? "" : measureTime;
    }

    public int getBPSystolic() {
        return BPSystolic;
    }

    public void setBPSystolic(int BPSystolic) {
        this.BPSystolic = BPSystolic;
    }

    public int getBPDiastolic() {
        return BPDiastolic;
    }

    public void setBPDiastolic(int BPDiastolic) {
        this.BPDiastolic = BPDiastolic;
    }

    public int getBPAverage() {
        return BPAverage;
    }

    public void setBPAverage(int BPAverage) {
        this.BPAverage = BPAverage;
    }

    public int getPulseRate() {
        return PulseRate;
    }

    public void setPulseRate(int pulseRate) {
        PulseRate = pulseRate;
    }

    public String getBPDeviceId() {
        return BPDeviceId;
    }

    public void setBPDeviceId(String BPDeviceId) {
        this.BPDeviceId = (BPDeviceId == null) ? "" : BPDeviceId;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = (deviceModel == null) ? "" : deviceModel;
    }

    public int getIsAutoMeasure() {
        return IsAutoMeasure;
    }

    public void setIsAutoMeasure(int isAutoMeasure) {
        IsAutoMeasure = isAutoMeasure;
    }

    public int getHolterId() {
        return HolterId;
    }

    public void setHolterId(int holterId) {
        HolterId = holterId;
    }

    public String getHolterClientId() {
        return HolterClientId;
    }

    public void setHolterClientId(String holterClientId) {
        HolterClientId = (holterClientId == null) ? "" : holterClientId;
    }

    public int getPressureResultId() {
        return PressureResultId;
    }

    public void setPressureResultId(int pressureResultId) {
        PressureResultId = pressureResultId;
    }

    public PressureResult getPressureResult() {
        return PressureResult;
    }

    public void setPressureResult(PressureResult pressureResult) {
        PressureResult = pressureResult;
    }
}
