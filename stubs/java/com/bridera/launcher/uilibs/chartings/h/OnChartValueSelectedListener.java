// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// told when a point is highlighted by a tap (onValueSelected) or nothing is any more (onNothingSelected).
package com.bridera.launcher.uilibs.chartings.h;

import com.bridera.launcher.uilibs.chartings.d.Entry;
import com.bridera.launcher.uilibs.chartings.f.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
