// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the legend, kept as set; this stand-in draws no legend.
package com.bridera.launcher.uilibs.chartings.c;

public class c {

    public enum b {
        LINE
    }

    public b form = b.LINE;
    public boolean enabled = true;

    public void a(b form) {
        this.form = form;
    }

    public void e(boolean enabled) {
        this.enabled = enabled;
    }
}
