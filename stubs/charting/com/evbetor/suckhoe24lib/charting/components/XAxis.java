// Chart stand-in (no registry serves the chart renderer): the x axis, labelled through its formatter.
package com.evbetor.suckhoe24lib.charting.components;

import com.evbetor.suckhoe24lib.charting.formatter.IAxisValueFormatter;

/**
 * Keeps only the granularity and the label formatter; position and label rotation are accepted and
 * ignored.
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    private IAxisValueFormatter mFormatter;
    private float mGranularity = 1f;

    public void setPosition(XAxisPosition position) {
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setLabelRotationAngle(float angle) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mFormatter;
    }
}
