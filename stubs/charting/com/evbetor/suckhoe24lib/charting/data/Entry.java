// Chart stand-in (no registry serves the chart renderer): one point of a line.
package com.evbetor.suckhoe24lib.charting.data;

public class Entry {
    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
