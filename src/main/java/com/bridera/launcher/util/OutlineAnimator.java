/*
 * Builds a 0-to-1 ValueAnimator that animates a view's outline through an OutlineProvider made
 * with start and end radii, and clips the view to that outline while it runs. The start and end
 * listeners swap the outline provider and clipping, and the update listener passes each animated
 * fraction to the provider.
 */
package com.bridera.launcher.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OutlineAnimator {
    public static ValueAnimator createOutlineAnimator(View view, int width, int height, float startRadius, float endRadius) {
        // This form restores ViewOutlineProvider.BACKGROUND when the animation ends.
        return createOutlineAnimator(view, width, height, startRadius, endRadius, ViewOutlineProvider.BACKGROUND);
    }

    public static ValueAnimator createOutlineAnimator(final View view, int width, int height, float startRadius, float endRadius, final ViewOutlineProvider endProvider) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        final OutlineProvider provider = new OutlineProvider(width, height, startRadius, endRadius);
        // Elevation is read when the animator is built; a translationZ of -elevation brings the
        // view's total z to zero during the run, and the end resets translationZ to 0.
        final float elevation = view.getElevation();
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                view.setOutlineProvider(provider);
                view.setClipToOutline(true);
                view.setTranslationZ(-elevation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setOutlineProvider(endProvider);
                view.setClipToOutline(false);
                view.setTranslationZ(0);
            }

        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                provider.setProgress(value);
                view.invalidateOutline();
                // On slow devices only the outline is refreshed each frame, and the full redraw is
                // skipped.
                if (!BitmapCompressor.isSlowDevice()) {
                    view.invalidate();
                }
            }
        });
        return animator;
    }
}
