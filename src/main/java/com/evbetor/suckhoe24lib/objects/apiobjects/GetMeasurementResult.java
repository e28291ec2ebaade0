/*
 * Single-field request bean; MeasurementResultId stays 0 until set, and 0 is sent as is.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

/**
 * Request of one measurement result by id.
 */
public class GetMeasurementResult {
    private int MeasurementResultId;

    public int getMeasurementResultId() {
        return MeasurementResultId;
    }

    public void setMeasurementResultId(int measurementResultId) {
        MeasurementResultId = measurementResultId;
    }
}
