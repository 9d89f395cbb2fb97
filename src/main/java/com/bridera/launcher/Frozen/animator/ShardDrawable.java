/*
 * Holds the position and alpha of one particle's ShapeDrawable; x and y are the top-left where
 * ParticleView draws it.
 */
package com.bridera.launcher.Frozen.animator;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class ShardDrawable
{
    private Paint paint;

    private ShapeDrawable drawable;

    private float x = 0;
    private float y = 0;

    public ShardDrawable(ShapeDrawable drawable)
    {
        this.drawable = drawable;
    }

    public void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public float getX()
    {
        return x;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public float getY()
    {
        return y;
    }

    public ShapeDrawable getDrawable()
    {
        return drawable;
    }

    private float alpha = 255;

    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
        // The alpha is truncated to an int before it reaches the drawable's Paint, whose range is
        // 0 to 255, so 230.6 becomes 230.
        drawable.getPaint().setAlpha((int) alpha);
    }

}
