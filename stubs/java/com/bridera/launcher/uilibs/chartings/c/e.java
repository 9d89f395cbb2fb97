// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the marker view drawn over the highlighted point. Its constructor calls a() to build the content.
package com.bridera.launcher.uilibs.chartings.c;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bridera.launcher.uilibs.chartings.d.i;

public abstract class e extends RelativeLayout {

    public e(Context context) {
        super(context);
        a();
    }

    /**
     * Builds the marker's content.
     */
    public abstract void a();

    /**
     * Shows entry, highlighted by highlight.
     */
    public abstract void a(i entry, com.bridera.launcher.uilibs.chartings.f.c highlight);

    /**
     * Where the marker's left edge sits, from the point's x.
     */
    public abstract int a(float xpos);

    /**
     * Where the marker's top edge sits, from the point's y.
     */
    public abstract int b(float ypos);
}
