/*
 * Plain query bean of three ints that all default to 0 and are sent as set, with no range check on
 * PageIndex or the ids.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request for one page of the chat messages of a doctor-patient pair.
 */
public class GetChatMessageByDoctorPatient {
    private int UserId;
    /**
     * Names the doctor-patient pair by the same id that AddChatMessage carries.
     */
    private int DoctorPatientId;
    private int PageIndex;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getDoctorPatientId() {
        return DoctorPatientId;
    }

    public void setDoctorPatientId(int doctorPatientId) {
        DoctorPatientId = doctorPatientId;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }
}
