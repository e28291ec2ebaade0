// Chart stand-in (no registry serves the chart renderer): settings shared by the axes; no grid is drawn.
package com.evbetor.suckhoe24lib.charting.components;

public class AxisBase {
    public void setDrawGridLines(boolean enabled) {
    }
}
