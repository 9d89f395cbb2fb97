// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the y axis: its range and its grid lines (label count, colour) are drawn; labels and the axis
// line are not.
package com.bridera.launcher.uilibs.chartings.c;

public class YAxis {

    public boolean enabled = true;
    public float min = Float.NaN;
    public float max = Float.NaN;
    public boolean drawGridLines = true;
    public int gridColor = 0x33000000;
    public int labelCount = 6;

    /**
     * No limit lines in this stand-in.
     */
    public void removeAllLimitLines() {
    }

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    /**
     * The range is min to max as set (or the data's), zero or not.
     */
    public void setStartAtZero(boolean startAtZero) {
    }

    /**
     * No dashed grid lines in this stand-in.
     */
    public void disableGridDashedLine() {
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
    }

    public void setDrawLabels(boolean drawLabels) {
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setLabelCount(int labelCount, boolean force) {
        this.labelCount = labelCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
