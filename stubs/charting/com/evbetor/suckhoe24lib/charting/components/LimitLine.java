// Chart stand-in (no registry serves the chart renderer): a horizontal line at a value of its axis.
package com.evbetor.suckhoe24lib.charting.components;

import android.graphics.Color;

public class LimitLine {
    private final float mLimit;
    private int mColor = Color.RED;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public void setLineColor(int color) {
        mColor = color;
    }

    public int getLineColor() {
        return mColor;
    }
}
