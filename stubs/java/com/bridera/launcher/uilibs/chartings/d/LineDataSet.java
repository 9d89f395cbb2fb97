// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// one line of points and how it is drawn (line, circles, fill, highlight colour); value texts are
// not drawn.
package com.bridera.launcher.uilibs.chartings.d;

import java.util.ArrayList;

public class LineDataSet {

    public final ArrayList<Entry> entries;
    public final String label;
    public int lineColor = 0xFF000000;
    public int circleColor = 0xFF000000;
    public int highlightColor = 0xFF000000;
    public int circleHoleColor = 0xFFFFFFFF;
    public int fillColor = 0x66000000;
    public float lineWidth = 1f;
    public float circleSize = 4f;
    public boolean drawCircles = true;
    public boolean drawFilled;

    public LineDataSet(ArrayList<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setHighLightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setCircleColorHole(int circleHoleColor) {
        this.circleHoleColor = circleHoleColor;
    }

    public void setValueTextColor(int valueTextColor) {
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Line width in dp.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Circle radius in dp.
     */
    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public void setValueTextSize(float valueTextSize) {
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setDrawValues(boolean drawValues) {
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }
}
