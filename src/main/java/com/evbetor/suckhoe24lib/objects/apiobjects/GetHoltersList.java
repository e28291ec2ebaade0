/*
 * Plain query bean whose ints default to 0, so a fresh instance asks with IsNewer 0. FromDateTime
 * starts as "" and its setter maps null to "".
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request for one page of a patient's holters; IsNewer 1 asks only for those newer than
 * FromDateTime.
 */
public class GetHoltersList {
    private int PatientUserId;
    /**
     * Held as an int, not a boolean; values other than 0 and 1 are not rejected here.
     */
    private int IsNewer;
    private String FromDateTime = "";
    private int PageIndex;

    public int getPatientUserId() {
        return PatientUserId;
    }

    public void setPatientUserId(int patientUserId) {
        PatientUserId = patientUserId;
    }

    public int getIsNewer() {
        return IsNewer;
    }

    public void setIsNewer(int isNewer) {
        IsNewer = isNewer;
    }

    public String getFromDateTime() {
        return FromDateTime;
    }

    public void setFromDateTime(String fromDateTime) {
        FromDateTime = (fromDateTime == null) ? "" : fromDateTime;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }
}
