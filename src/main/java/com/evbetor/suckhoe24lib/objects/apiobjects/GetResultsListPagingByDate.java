package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request for a page of results by date: MeasureTime "dd/MM/yyyy HH:mm:ss"; Position -1 =
 * the page older than it, 1 = the newer page, 0 = the page around it.
 */
public class GetResultsListPagingByDate {
    private int UserPatientId;
    private String MeasureTime = "";
    private int Position;

    public int getUserPatientId() {
        return UserPatientId;
    }

    public void setUserPatientId(int userPatientId) {
        UserPatientId = userPatientId;
    }

    public String getMeasureTime() {
        return MeasureTime;
    }

    public void setMeasureTime(String measureTime) {
        MeasureTime = (measureTime == null) ? "" : measureTime;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }
}
