package com.bridera.launcher.Frozen.animator;

/**
 * Animation target for one particle, wrapping its ShardDrawable.
 */
public class ParticleHolder
{

    private ShardDrawable shard;

    public ParticleHolder(ShardDrawable shardDrawable)
    {
        shard = shardDrawable;
    }

    /**
     * Setter of the "XYA" property that ParticleView animates: moves the shard and fades it.
     */
    public void setXYA(FadingPoint point)
    {
        shard.setX(point.getX());
        shard.setY(point.getY());
        shard.setAlpha(point.getAlpha());
    }

}
