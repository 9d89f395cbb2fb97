/*
 * Receives drag notifications: state changes do nothing by default, and each drag step is passed
 * on to the abstract onDrag without its dx.
 */
package com.bridera.launcher.ui.component.drag;

import android.view.View;

public abstract class DragCallback {
    protected void onStateChanged(View picked, int newState) {

    }

    protected void onDragStep(View view, float step,  float offset, int dx) {
        onDrag(view, step,  offset);
    }

    public abstract void onDrag(View view, float step,  float offset);
}
