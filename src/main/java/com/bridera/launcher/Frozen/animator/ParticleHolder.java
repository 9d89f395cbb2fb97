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

}
