/*
 * Wraps one ObjectAnimator plus a linked node; playSequence plays this animator after the linked
 * one ends.
 */
package com.bridera.launcher.Frozen.animator;

import android.animation.ObjectAnimator;

public interface ChainableAnimator
{

    public ObjectAnimator getAnimator();

    public void setNext(ChainableAnimator chainableAnimator);

    public ObjectAnimator getNextAnimator();

}
