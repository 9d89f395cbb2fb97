// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// a point of a candle chart; its getHigh() is the value shown.
package com.bridera.launcher.uilibs.chartings.d;

public class CandleEntry extends Entry {

    public CandleEntry(float value, int xIndex, Object data) {
        super(value, xIndex, data);
    }

    public float getHigh() {
        return getVal();
    }
}
