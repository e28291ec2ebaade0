// Chart stand-in (no registry serves the chart renderer): the lines of a chart.
package com.evbetor.suckhoe24lib.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** Empties every line. */
    public void clearValues() {
        for (LineDataSet set : mDataSets) set.setValues(null);
    }

    /** Bounds are read from the values at each draw, so nothing is cached here. */
    public void notifyDataChanged() {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    /** Highest x of all lines, or -1 when they are empty. */
    public float getXMax() {
        float max = -1f;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getValues()) max = Math.max(max, e.getX());
        }
        return max;
    }
}
