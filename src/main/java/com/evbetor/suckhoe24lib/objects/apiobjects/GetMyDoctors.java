package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request of the doctors linked to a patient.
 */
public class GetMyDoctors {
    private int PatientUserId;

    public int getPatientUserId() {
        return PatientUserId;
    }

    public void setPatientUserId(int patientUserId) {
        PatientUserId = patientUserId;
    }
}
