package com.bridera.launcher.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The root of the home screen; dragged views are drawn on it, above the workspace.
 */
public class DragLayer extends InsettableFrameLayout {

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
