// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// one point: its value, x index and the object it stands for. A hidden point gets no circle.
package com.bridera.launcher.uilibs.chartings.d;

public class Entry {

    private final float value;
    public final int xIndex;
    private final Object data;
    public final boolean hidden;

    public Entry(float value, int xIndex, Object data) {
        this(value, xIndex, data, false);
    }

    public Entry(float value, int xIndex, Object data, boolean hidden) {
        this.value = value;
        this.xIndex = xIndex;
        this.data = data;
        this.hidden = hidden;
    }

    public Object getData() {
        return data;
    }

    public float getVal() {
        return value;
    }
}
