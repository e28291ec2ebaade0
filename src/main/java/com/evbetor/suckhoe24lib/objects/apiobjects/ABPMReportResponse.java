package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Answer of HolterService.getABPMReport; the app reads none of it (it uses the report as a String
 * from getABPMReportForPatientMobile).
 */
public class ABPMReportResponse {
}
