/*
 * Interpolates x, y and alpha linearly between two FadingPoints for ObjectAnimator, returning a
 * new point each frame; at fraction 0.5 between alpha 255 and 5 it gives 130.
 */
package com.bridera.launcher.Frozen.animator;

import android.animation.TypeEvaluator;

public class FadingPointEvaluator implements TypeEvaluator
{
    @Override
    public Object evaluate (float fraction, Object startObject, Object endObject)
    {
        FadingPoint startPoint = (FadingPoint) startObject;
        FadingPoint endPoint = (FadingPoint) endObject;

        float x = startPoint.getX() + (endPoint.getX() - startPoint.getX()) * fraction;
        float y = startPoint.getY() + (endPoint.getY() - startPoint.getY()) * fraction;
        float alpha = startPoint.getAlpha() + (endPoint.getAlpha() - startPoint.getAlpha()) * fraction;
        return new FadingPoint(x, y, alpha);

    }
}
