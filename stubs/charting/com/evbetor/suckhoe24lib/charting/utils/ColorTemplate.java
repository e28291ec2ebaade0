// Chart stand-in (no registry serves the chart renderer): colour constants.
package com.evbetor.suckhoe24lib.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** Android's holo blue, #33B5E5. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
