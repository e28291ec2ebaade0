// Chart stand-in (no registry serves the chart renderer): the description setting; no text is drawn.
package com.evbetor.suckhoe24lib.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {
    }
}
