/*
 * One square cell of a broken image, placed on a grid over bounds and scattered further on each
 * update.
 */
package com.bridera.launcher.Frozen.animator;

import android.graphics.Point;
import android.graphics.Rect;

import com.bridera.launcher.base.LauncherApplication;
import com.bridera.support.util.DensityUtil;

import java.util.Random;

public class Shard
{

    /**
     * 7 dp converted to pixels, read from the application context when the class first loads.
     */
    public static final int cellSize = DensityUtil.dpToPx(
            LauncherApplication.getContext(), 7);
    Rect bounds;
    Rect rect = new Rect();
    int color;
    float x;
    float y;
    float alpha;
    static Random random = new Random();

    public static Shard create(int color, Rect bounds, Point point)
    {
        Shard shard = new Shard();
        shard.bounds = bounds;
        shard.color = color;
        shard.alpha = 1.0F;
        shard.x = (bounds.left + point.x * cellSize);
        shard.y = (bounds.top + point.y * cellSize);
        return shard;
    }

    public void update(float progress)
    {
        // Drift accumulates on every call: sideways by up to half the width either way, and down
        // by up to half the height, both scaled by progress.
        x += progress * random.nextInt(bounds.width()) * (random.nextFloat() - 0.5F);
        y += progress * random.nextInt(bounds.height() / 2);
        rect.left = ((int)x);
        rect.top = ((int)y);
        rect.right = (rect.left + cellSize);
        rect.bottom = (rect.top + cellSize);
        // Ranges from (1 - progress) to twice that, so it can exceed 1; ShatterAnimator caps the
        // paint alpha at 255.
        alpha = ((1.0F - progress) * (random.nextFloat() + 1.0F));
    }
}
