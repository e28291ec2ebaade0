// Chart stand-in (no registry serves the chart renderer): names a selection; the app reads nothing from it.
package com.evbetor.suckhoe24lib.charting.highlight;

public class Highlight {
}
