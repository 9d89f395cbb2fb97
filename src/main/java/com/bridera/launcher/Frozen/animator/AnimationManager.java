/*
 * Hands out new AnimationPlayer objects; getInstance returns the static instance when set, else a
 * fresh unstored manager.
 */
package com.bridera.launcher.Frozen.animator;

public class AnimationManager
{

    public static AnimationManager instance;

    public static AnimationManager getInstance()
    {
        return instance != null ? instance : new AnimationManager();
    }

    public AnimationPlayer createPlayer()
    {
        return new AnimationPlayer();
    }

}
