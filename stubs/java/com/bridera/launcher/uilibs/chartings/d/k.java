// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// one line of points and how it is drawn (line, circles, fill, highlight colour); value texts are
// not drawn.
package com.bridera.launcher.uilibs.chartings.d;

import java.util.ArrayList;

public class k {

    public final ArrayList<i> entries;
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

    public k(ArrayList<i> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void e(int lineColor) {
        this.lineColor = lineColor;
    }

    public void i(int circleColor) {
        this.circleColor = circleColor;
    }

    public void j(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void k(int circleHoleColor) {
        this.circleHoleColor = circleHoleColor;
    }

    public void g(int valueTextColor) {
    }

    public void a(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Line width in dp.
     */
    public void c(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Circle radius in dp.
     */
    public void b(float circleSize) {
        this.circleSize = circleSize;
    }

    public void a(float valueTextSize) {
    }

    public void b(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void c(boolean drawValues) {
    }

    public void a(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }
}
