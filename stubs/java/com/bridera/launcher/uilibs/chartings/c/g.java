// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the y axis: its range and its grid lines (label count, colour) are drawn; labels and the axis
// line are not.
package com.bridera.launcher.uilibs.chartings.c;

public class g {

    public boolean enabled = true;
    public float min = Float.NaN;
    public float max = Float.NaN;
    public boolean drawGridLines = true;
    public int gridColor = 0x33000000;
    public int labelCount = 6;

    /**
     * No limit lines in this stand-in.
     */
    public void h() {
    }

    public void b(float max) {
        this.max = max;
    }

    public void a(float min) {
        this.min = min;
    }

    /**
     * The range is min to max as set (or the data's), zero or not.
     */
    public void f(boolean startAtZero) {
    }

    /**
     * No dashed grid lines in this stand-in.
     */
    public void k() {
    }

    public void d(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void b(boolean drawAxisLine) {
    }

    public void c(boolean drawLabels) {
    }

    public void a(int gridColor) {
        this.gridColor = gridColor;
    }

    public void a(int labelCount, boolean force) {
        this.labelCount = labelCount;
    }

    public void e(boolean enabled) {
        this.enabled = enabled;
    }
}
