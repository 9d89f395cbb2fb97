// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// told when a point is highlighted by a tap (a(entry, line, highlight)) or nothing is any more (a()).
package com.bridera.launcher.uilibs.chartings.h;

import com.bridera.launcher.uilibs.chartings.d.i;

public interface d {

    void a(i e, int dataSetIndex, com.bridera.launcher.uilibs.chartings.f.c h);

    void a();
}
