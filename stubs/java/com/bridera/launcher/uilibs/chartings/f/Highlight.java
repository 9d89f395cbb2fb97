// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// which point is highlighted: its x index and line.
package com.bridera.launcher.uilibs.chartings.f;

public class Highlight {

    public final int xIndex;
    public final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
