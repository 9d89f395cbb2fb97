package com.bridera.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The all-apps page (Launcher.getAppsView); items dragged out of it come from here.
 */
public class AllAppsContainerView extends FrameLayout implements AllAppsContainer {
    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The entry that opens the frozen apps, which the frozen toast points at; null while the page
     * shows none.
     */
    public View getFrozenView() {
        return null;
    }
}
