/*
 * Draws and animates a burst of colored dots. emit places the dots near a center point and gives
 * each one an ObjectAnimator that drives a ParticleHolder through ten fading points. It plays them
 * together for 2000 ms, and updates from the first animator invalidate the view so onDraw repaints
 * every dot.
 */
package com.bridera.launcher.Frozen.animator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ParticleView extends View implements ValueAnimator.AnimatorUpdateListener
{

    private ArrayList<ShardDrawable> shards;
    private ArrayList<ChainableAnimator> animators;
    private ChainableAnimator currentAnimator;
    private ParticleHolder holder;

    private int[] colors;

    public ParticleView(Context context)
    {
        super(context);
        shards = new ArrayList<ShardDrawable>();
        animators = new ArrayList<ChainableAnimator>();
    }

    public ParticleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        shards = new ArrayList<ShardDrawable>();
        animators = new ArrayList<ChainableAnimator>();
    }

    private void buildAnimators()
    {
        for (int i = 0; i < shards.size(); i++)
        {
            //起始X坐标
            float x1 = shards.get(i).getX();
            //起始Y坐标
            float y1 = shards.get(i).getY();

            // Dots alternate sides and spread further with index: i=3 steps 6 px right per point,
            // while i=4 steps 8 px left.
            float factor = i % 2 == 0 ? -i * 2f : i * 2f;

            // The lift grows with the start y through h, and with count = i/2 + 5, so lower and
            // later dots rise higher.
            float h = y1 / 16f;

            Object[] points = new Object[10];
            // Integer division gives 25, so alpha runs 230, 205 and so on down to 5 over the ten
            // points.
            float alphaStep = 255 / points.length;

            int evenPartition = shards.size() / 2;
            int evenPartitionIndex = shards.size() / 2 - 1;
            int count = i / 2 + 5;

            // With 20 dots the split falls at index 9. Dots 10 to 19 step half as far sideways,
            // and their slower sine ends just past its peak; the first half climbs and then drops
            // slightly below its start.
            if (i > evenPartitionIndex)
            {
                float factor2 = factor / 2;
                for (int j = 0; j < points.length; j++)
                {
                    float x = (float) (x1 + factor2 * j);
                    float y = (float) (y1 - count * Math.sin(Math.PI / 16 * j) * h);
                    points[j] = new FadingPoint(x, y, 255 - alphaStep * (j + 1));
                }
            } else
            {
                for (int j = 0; j < points.length; j++)
                {
                    float x = (float) (x1 + factor * j);
                    float y = (float) (y1 - count * Math.sin(Math.PI / 8 * j) * h);
                    points[j] = new FadingPoint(x, y, 255 - alphaStep * (j + 1));
                }
            }

            holder = new ParticleHolder(shards.get(i));
            // The "XYA" name makes the animator call ParticleHolder.setXYA each frame with values
            // from FadingPointEvaluator.
            currentAnimator = new PropertyAnimatorNode(holder, new FadingPointEvaluator(), "XYA", points);
            animators.add(currentAnimator);
        }
    }

    public void emit(int count, int[] colors, float centerX, float centerY)
    {
        this.colors = colors;
        for (int i = 0; i < count; i++)
        {
            // one random offset moves the particle along the diagonal
            float maxRadius = 8f;
            // An offset in [-0.5, 0.5) times 8 keeps each dot within 4 px of the center.
            double offset = Math.random() - 0.5;

            float posX = (float) (centerX + maxRadius * offset);
            float posY = (float) (offset * maxRadius + centerY);

            shards.add(createShard(posX, posY, 255));
        }
        // buildAnimators covers every stored dot, including ones left from earlier emits if clear
        // was not called.
        buildAnimators();
        // One listener is enough because all animators share the duration; animators.get(0) needs
        // a non-empty list.
        animators.get(0).getAnimator().addUpdateListener(this);
        AnimationPlayer player = AnimationManager.getInstance().createPlayer();
        int duration = 2000;
        player.playTogether(duration, null, animators);
    }

    private ShardDrawable createShard(float x, float y, float alpha)
    {
        OvalShape shape = new OvalShape();
        double factor = 16;
        // The diameter is 20 ± 8, so from 12 up to just under 28 px. The top-left is offset by
        // half of it so that (x, y) is the center.
        float size = (float) (20 + (Math.random() - 0.5) * factor);
        shape.resize(size, size);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        ShardDrawable shard = new ShardDrawable(drawable);
        shard.setX(x - size / 2);
        shard.setY(y - size / 2);
        shard.setAlpha(alpha);
        Paint paint = drawable.getPaint();
        // colors must be non-empty for this index to exist.
        int index = (int) (Math.random() * colors.length);
        paint.setColor(colors[index]);
        shard.setPaint(paint);
        return shard;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        for (int i = 0; i < shards.size(); i++)
        {
            ShardDrawable shard = shards.get(i);
            // save and restore keep each translate from carrying over into the next dot.
            canvas.save();
            canvas.translate(shard.getX(), shard.getY());
            shard.getDrawable().draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator)
    {
        invalidate();
    }

    public void clear()
    {
        shards.clear();
        animators.clear();
    }

}
