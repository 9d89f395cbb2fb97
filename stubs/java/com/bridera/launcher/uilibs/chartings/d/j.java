// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the chart's data: the x values' labels and the lines.
package com.bridera.launcher.uilibs.chartings.d;

import java.util.ArrayList;

public class j {

    public final ArrayList<String> xVals;
    public final ArrayList<k> dataSets;

    public j(ArrayList<String> xVals, ArrayList<k> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }
}
