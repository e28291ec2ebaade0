// Chart stand-in (no registry serves the chart renderer): a y axis with its range and limit lines.
package com.evbetor.suckhoe24lib.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a range, 0 to 100 until set, and its limit lines; enabling, text colour, granularity and
 * label settings are ignored, and no y labels are drawn.
 */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private float mMin = 0f;
    private float mMax = 100f;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setAxisMinimum(float min) {
        mMin = min;
    }

    public void setAxisMaximum(float max) {
        mMax = max;
    }

    public float getAxisMinimum() {
        return mMin;
    }

    public float getAxisMaximum() {
        return mMax;
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}
