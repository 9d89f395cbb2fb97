// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the chart's data: the x values' labels and the lines.
package com.bridera.launcher.uilibs.chartings.d;

import java.util.ArrayList;

public class LineData {

    public final ArrayList<String> xVals;
    public final ArrayList<LineDataSet> dataSets;

    public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }
}
