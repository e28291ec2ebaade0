/*
 * Holds one blood-pressure classification entry through plain getters and setters: systolic and
 * diastolic from/to bounds, a result type id, and the display color, content, title and name shown
 * for that result, plus an AND/OR operator string. Every text getter except getAndOrOperator
 * returns non-null text, because the value is normalized either when it is set or when it is read.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

public class PressureResult {
    /**
     * Operator literals "AND" and "OR", kept as static strings alongside the AndOrOperator field.
     */
    public static String And = "AND";
    public static String Or = "OR";
    private int PressureResultId;
    private int BPSystolicFrom;
    private int BPSystolicTo;
    private int BPDiastolicFrom;
    private int BPDiastolicTo;
    private int PressureResultTypeId;
    /**
     * Both fields start empty and their setters replace a null argument with "", so they stay
     * non-null.
     */
    private String DisplayColor = "";
    private String ResultContent = "";
    private String AndOrOperator;
    private String PressureResultTitle;
    private String PressureResultName;

    public int getPressureResultId() {
        return PressureResultId;
    }

    public void setPressureResultId(int pressureResultId) {
        PressureResultId = pressureResultId;
    }

    public int getBPSystolicFrom() {
        return BPSystolicFrom;
    }

    public void setBPSystolicFrom(int BPSystolicFrom) {
        this.BPSystolicFrom = BPSystolicFrom;
    }

    public int getBPSystolicTo() {
        return BPSystolicTo;
    }

    public void setBPSystolicTo(int BPSystolicTo) {
        this.BPSystolicTo = BPSystolicTo;
    }

    public String getResultContent() {
        return ResultContent;
    }

    public void setResultContent(String resultContent) {
        ResultContent = (resultContent == null) ? "" : resultContent;
    }

    public String getDisplayColor() {
        return DisplayColor;
    }

    public void setDisplayColor(String displayColor) {
        DisplayColor = (displayColor == null) ? "" : displayColor;
    }

    public int getBPDiastolicFrom() {
        return BPDiastolicFrom;
    }

    public void setBPDiastolicFrom(int BPDiastolicFrom) {
        this.BPDiastolicFrom = BPDiastolicFrom;
    }

    public int getBPDiastolicTo() {
        return BPDiastolicTo;
    }

    public void setBPDiastolicTo(int BPDiastolicTo) {
        this.BPDiastolicTo = BPDiastolicTo;
    }

    public int getPressureResultTypeId() {
        return PressureResultTypeId;
    }

    public void setPressureResultTypeId(int pressureResultTypeId) {
        PressureResultTypeId = pressureResultTypeId;
    }

    /**
     * Alias of getResultContent that returns the same ResultContent field.
     */
    public String getPressureResultContent() {
        return ResultContent;
    }

    /**
     * Title and name are stored as given, possibly null, and their getters substitute "" when
     * read.
     */
    public String getPressureResultTitle() {
        return (PressureResultTitle == null) ? "" : PressureResultTitle;
    }

    public void setPressureResultTitle(String pressureResultTitle) {
        PressureResultTitle = pressureResultTitle;
    }

    public void setPressureResultName(String pressureResultName) {
        PressureResultName = pressureResultName;
    }

    public String getPressureResultName() {
        return (PressureResultName == null) ? "" : PressureResultName;
    }

    /**
     * Returned as stored with no default, so it is null until setAndOrOperator is called with a
     * value.
     */
    public String getAndOrOperator() {
        return AndOrOperator;
    }

    public void setAndOrOperator(String andOrOperator) {
        AndOrOperator = andOrOperator;
    }
}
