/*
 * A static factory whose methods return new AnimatorSet and ObjectAnimator instances by passing
 * their arguments straight to the framework's factory methods. Its private constructor keeps it
 * from being instantiated.
 */
package com.bridera.launcher.ui.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

/**
 * Single place where the launcher creates its animators.
 */
public final class AnimatorFactory {

    private AnimatorFactory() {
    }

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return ObjectAnimator.ofFloat(target, propertyName, values);
    }

    public static ObjectAnimator ofPropertyValuesHolder(Object target, PropertyValuesHolder... values) {
        return ObjectAnimator.ofPropertyValuesHolder(target, values);
    }
}
