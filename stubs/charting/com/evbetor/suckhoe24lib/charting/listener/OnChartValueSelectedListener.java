// Chart stand-in (no registry serves the chart renderer): hears the point a tap selects.
package com.evbetor.suckhoe24lib.charting.listener;

import com.evbetor.suckhoe24lib.charting.data.Entry;
import com.evbetor.suckhoe24lib.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
