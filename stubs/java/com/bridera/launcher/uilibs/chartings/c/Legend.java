// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the legend, kept as set; this stand-in draws no legend.
package com.bridera.launcher.uilibs.chartings.c;

public class Legend {

    public enum LegendForm {
        LINE
    }

    public LegendForm form = LegendForm.LINE;
    public boolean enabled = true;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
