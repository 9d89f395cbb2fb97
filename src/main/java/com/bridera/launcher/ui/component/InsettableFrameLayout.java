package com.bridera.launcher.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame the home screen's layers (workspace, alert content, overlays) are stacked in.
 */
public class InsettableFrameLayout extends FrameLayout {

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
