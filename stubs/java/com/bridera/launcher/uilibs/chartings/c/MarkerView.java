// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the marker view drawn over the highlighted point. Its constructor calls setupContent() to build the content.
package com.bridera.launcher.uilibs.chartings.c;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bridera.launcher.uilibs.chartings.d.Entry;
import com.bridera.launcher.uilibs.chartings.f.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context) {
        super(context);
        setupContent();
    }

    /**
     * Builds the marker's content.
     */
    public abstract void setupContent();

    /**
     * Shows entry, highlighted by highlight.
     */
    public abstract void refreshContent(Entry entry, Highlight highlight);

    /**
     * Where the marker's left edge sits, from the point's x.
     */
    public abstract int getXOffset(float xpos);

    /**
     * Where the marker's top edge sits, from the point's y.
     */
    public abstract int getYOffset(float ypos);
}
