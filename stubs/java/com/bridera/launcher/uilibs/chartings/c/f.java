// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the x axis: only its grid lines are drawn (one per x value).
package com.bridera.launcher.uilibs.chartings.c;

public class f {

    public boolean drawGridLines = true;

    /**
     * No label rotation or spacing in this stand-in.
     */
    public void k() {
    }

    public void a(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /**
     * The axis line is not drawn by this stand-in.
     */
    public void b(boolean drawAxisLine) {
    }

    /**
     * Labels are not drawn by this stand-in.
     */
    public void c(boolean drawLabels) {
    }
}
