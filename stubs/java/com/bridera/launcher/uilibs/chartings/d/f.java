// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// a point of a candle chart; its a() is the value shown.
package com.bridera.launcher.uilibs.chartings.d;

public class f extends i {

    public f(float value, int xIndex, Object data) {
        super(value, xIndex, data);
    }

    public float a() {
        return b();
    }
}
