/*
 * Plain query bean for a chat history page: two user ids and a page index, all ints defaulting to
 * 0, plus a Keyword that starts as "" and never becomes null through its setter.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request for one page of the doctors a patient has chatted with.
 */
public class GetChatHistory {
    private int PatientUserId;
    private int DoctorUserId;
    private String Keyword = "";
    /**
     * Left at 0 when not set; this class does not check the value.
     */
    private int PageIndex;

    public int getPatientUserId() {
        return PatientUserId;
    }

    public void setPatientUserId(int patientUserId) {
        PatientUserId = patientUserId;
    }

    public int getDoctorUserId() {
        return DoctorUserId;
    }

    public void setDoctorUserId(int doctorUserId) {
        DoctorUserId = doctorUserId;
    }

    public String getKeyword() {
        return Keyword;
    }

    public void setKeyword(String keyword) {
        Keyword = (keyword == null) ? "" : keyword;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }
}
