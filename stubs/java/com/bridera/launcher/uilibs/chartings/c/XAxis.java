// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the x axis: only its grid lines are drawn (one per x value).
package com.bridera.launcher.uilibs.chartings.c;

public class XAxis {

    public boolean drawGridLines = true;

    /**
     * No dashed grid lines in this stand-in.
     */
    public void disableGridDashedLine() {
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /**
     * The axis line is not drawn by this stand-in.
     */
    public void setDrawAxisLine(boolean drawAxisLine) {
    }

    /**
     * Labels are not drawn by this stand-in.
     */
    public void setDrawLabels(boolean drawLabels) {
    }
}
