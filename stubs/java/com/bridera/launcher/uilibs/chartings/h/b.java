// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the chart's touch handling; a names the gesture.
package com.bridera.launcher.uilibs.chartings.h;

public abstract class b {

    public enum a {
        SINGLE_TAP
    }
}
