package com.bridera.launcher.util;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.Rect;

import com.bridera.launcher.ui.component.DragLayer;
import com.bridera.launcher.ui.component.DragTarget;
import com.bridera.launcher.ui.component.DragView;

/**
 * Moves a dropped drag view from where it was let go into a target rect, shrinking it to the
 * rect's width and fading it a little. The farther it has to go across the DragLayer, the longer
 * it takes (200 to 400 ms).
 */
public class DragAnimator implements ValueAnimator.AnimatorUpdateListener {
    private final DragView view;
    private final PointF from;
    private final Rect target;
    private final float toScale;
    private final int duration;

    /**
     * dropLocation is the drag view's top left corner when it was let go, in DragLayer
     * coordinates, and target the rect it ends in.
     */
    public DragAnimator(DragTarget.DragObject d, PointF dropLocation, Rect target, DragLayer dragLayer) {
        view = d.dragView;
        from = dropLocation;
        this.target = target;
        toScale = (float) target.width() / Math.max(1, view.getMeasuredWidth());
        double distance = Math.hypot(target.left - from.x, target.top - from.y);
        double diagonal = Math.max(1, Math.hypot(dragLayer.getWidth(), dragLayer.getHeight()));
        duration = (int) (200 + 200 * Math.min(1, distance / diagonal));
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = (Float) animation.getAnimatedValue();
        view.setX(from.x + (target.left - from.x) * t);
        view.setY(from.y + (target.top - from.y) * t);
        float scale = 1 + (toScale - 1) * t;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(1 - 0.5f * t);
    }
}
