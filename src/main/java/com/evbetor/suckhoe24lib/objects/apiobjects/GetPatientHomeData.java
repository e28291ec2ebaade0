package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request of the home screen data of a patient.
 */
public class GetPatientHomeData {
    private int PatientUserId;

    public int getPatientUserId() {
        return PatientUserId;
    }

    public void setPatientUserId(int patientUserId) {
        PatientUserId = patientUserId;
    }
}
