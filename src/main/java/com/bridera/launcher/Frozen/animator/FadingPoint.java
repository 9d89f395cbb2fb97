package com.bridera.launcher.Frozen.animator;

/**
 * One keyframe of a particle: position plus alpha on the 0-255 scale.
 */
public class FadingPoint
{
    private float x;
    private float y;
    private float alpha;

    public FadingPoint(float x, float y, float alpha)
    {
        this.x = x;
        this.y = y;
        this.alpha = alpha;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getAlpha()
    {
        return alpha;
    }
}
