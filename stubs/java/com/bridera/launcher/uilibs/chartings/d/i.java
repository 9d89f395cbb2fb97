// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// one point: its value, x index and the object it stands for. A hidden point gets no circle.
package com.bridera.launcher.uilibs.chartings.d;

public class i {

    private final float value;
    public final int xIndex;
    private final Object data;
    public final boolean hidden;

    public i(float value, int xIndex, Object data) {
        this(value, xIndex, data, false);
    }

    public i(float value, int xIndex, Object data, boolean hidden) {
        this.value = value;
        this.xIndex = xIndex;
        this.data = data;
        this.hidden = hidden;
    }

    public Object g() {
        return data;
    }

    public float b() {
        return value;
    }
}
