package com.bridera.launcher.ui.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.bridera.launcher.ui.component.drag.DragController;

/**
 * The root of the home screen; dragged views are drawn on it, above the workspace. While a drag
 * runs, the touches go to its DragController.
 */
public class DragLayer extends InsettableFrameLayout {

    /**
     * animateView's end style that takes the view off the layer when the animation ends.
     */
    public static final int ANIMATION_END_DISAPPEAR = 0;

    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.onTouchEvent(ev);
    }

    /**
     * Maps coord, a point in descendant, to this layer's coordinates in place, and returns the
     * scale descendant is drawn at here. includeRootScroll also takes this layer's own scroll off.
     */
    public float computeOffset(View descendant, int[] coord, boolean includeRootScroll) {
        float[] point = {coord[0], coord[1]};
        float scale = 1f;
        View view = descendant;
        while (view != this && view != null) {
            view.getMatrix().mapPoints(point);
            scale *= view.getScaleX();
            point[0] += view.getLeft();
            point[1] += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
            if (view != null && (view != this || includeRootScroll)) {
                point[0] -= view.getScrollX();
                point[1] -= view.getScrollY();
            }
        }
        coord[0] = Math.round(point[0]);
        coord[1] = Math.round(point[1]);
        return scale;
    }

    /**
     * Runs updateListener over duration ms (values 0 to 1 through interpolator), then onEnd. With
     * ANIMATION_END_DISAPPEAR the view is taken off this layer at the end; anchor, when given,
     * is shown then.
     */
    public void animateView(final DragView view, ValueAnimator.AnimatorUpdateListener updateListener, int duration,
                            TimeInterpolator interpolator, final Runnable onEnd, final int animationEndStyle,
                            final View anchor) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(updateListener);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
                if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
                    removeView(view);
                }
                if (anchor != null) {
                    anchor.setVisibility(VISIBLE);
                }
            }
        });
        animator.start();
    }
}
