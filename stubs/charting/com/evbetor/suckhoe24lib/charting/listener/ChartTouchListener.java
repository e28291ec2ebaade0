// Chart stand-in (no registry serves the chart renderer): names the gesture a touch made.
package com.evbetor.suckhoe24lib.charting.listener;

public class ChartTouchListener {
    public enum ChartGesture { NONE, DRAG, SINGLE_TAP }
}
