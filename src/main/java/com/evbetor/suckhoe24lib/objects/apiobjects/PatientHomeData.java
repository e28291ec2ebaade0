/*
 * Gathers what the patient home screen shows. For measurements, notifications, reminders and
 * holters it pairs a list with a separate count, and it adds the call centre number. The lists and
 * counters are independent fields, so a counter is not the list's size unless the sender made it
 * so. The lists start as null and their setters store the given reference, including null, while
 * CallCenterNumber is kept non-null.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

import java.util.List;

/**
 * Home screen data of a patient: the latest items of each kind, their totals and the call
 * centre number.
 */
public class PatientHomeData {
    private List<MeasurementResultStore> MeasurementResults;
    /**
     * Set apart from MeasurementResults; for example, a list of the 5 latest readings may come
     * with a counter of 40, and neither value is checked against the other.
     */
    private int MeasurementResultsCounter;
    private List<Notification> Notifications;
    private int NotificationsCounter;
    private List<Remider> Remiders;
    private int RemidersCounter;
    private List<Holter> Holters;
    private int HoltersCounter;
    private String CallCenterNumber = "";

    public List<MeasurementResultStore> getMeasurementResults() {
        return MeasurementResults;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list are seen through
     * the getter.
     */
    public void setMeasurementResults(List<MeasurementResultStore> measurementResults) {
        MeasurementResults = measurementResults;
    }

    public int getMeasurementResultsCounter() {
        return MeasurementResultsCounter;
    }

    public void setMeasurementResultsCounter(int measurementResultsCounter) {
        MeasurementResultsCounter = measurementResultsCounter;
    }

    public List<Notification> getNotifications() {
        return Notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        Notifications = notifications;
    }

    public int getNotificationsCounter() {
        return NotificationsCounter;
    }

    public void setNotificationsCounter(int notificationsCounter) {
        NotificationsCounter = notificationsCounter;
    }

    public List<Remider> getRemiders() {
        return Remiders;
    }

    public void setRemiders(List<Remider> remiders) {
        Remiders = remiders;
    }

    public int getRemidersCounter() {
        return RemidersCounter;
    }

    public void setRemidersCounter(int remidersCounter) {
        RemidersCounter = remidersCounter;
    }

    public List<Holter> getHolters() {
        return Holters;
    }

    public void setHolters(List<Holter> holters) {
        Holters = holters;
    }

    public int getHoltersCounter() {
        return HoltersCounter;
    }

    public void setHoltersCounter(int holtersCounter) {
        HoltersCounter = holtersCounter;
    }

    public String getCallCenterNumber() {
        return CallCenterNumber;
    }

    public void setCallCenterNumber(String callCenterNumber) {
        CallCenterNumber = (callCenterNumber == null) ? "" : callCenterNumber;
    }
}
