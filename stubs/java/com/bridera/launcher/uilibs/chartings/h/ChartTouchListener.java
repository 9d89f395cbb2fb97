// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the chart's touch handling; ChartGesture names the gesture.
package com.bridera.launcher.uilibs.chartings.h;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        SINGLE_TAP
    }
}
