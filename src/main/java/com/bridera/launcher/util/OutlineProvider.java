package com.bridera.launcher.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A circle in the middle of a width x height view whose radius goes from startRadius (progress 0)
 * to endRadius (progress 1): clipped to it, the view is revealed or hidden from its centre.
 */
public class OutlineProvider extends ViewOutlineProvider {

    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;
    private float progress;

    public OutlineProvider(int width, int height, float startRadius, float endRadius) {
        centerX = width / 2;
        centerY = height / 2;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int radius = (int) (startRadius + (endRadius - startRadius) * progress);
        outline.setRoundRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, radius);
    }
}
