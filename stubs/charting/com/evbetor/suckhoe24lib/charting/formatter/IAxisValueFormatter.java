// Chart stand-in (no registry serves the chart renderer): turns an axis value into its label.
package com.evbetor.suckhoe24lib.charting.formatter;

import com.evbetor.suckhoe24lib.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
