/*
 * ChainableAnimator backed by an ObjectAnimator built from a property name. The float form
 * animates a View property such as "ScaleX", and the object form uses a custom evaluator on any
 * target. setNext links the node that playSequence waits on.
 */
package com.bridera.launcher.Frozen.animator;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.view.View;

public class PropertyAnimatorNode implements ChainableAnimator {

    private ObjectAnimator animator;

    private ChainableAnimator next;

    public PropertyAnimatorNode(View target, String property, float... nums) {
        createFloatAnimator(target, property, nums);
    }

    public PropertyAnimatorNode(Object target, TypeEvaluator<Object> evaluator, String property, Object... objects) {
        createObjectAnimator(target, evaluator, property, objects);
    }

    public ObjectAnimator createFloatAnimator(View target, String property, float... nums) {
        animator = ObjectAnimator.ofFloat(target, property, nums);
        return animator;
    }

    public ObjectAnimator createObjectAnimator(Object target, TypeEvaluator<Object> evaluator, String property, Object... objects) {
        animator = ObjectAnimator.ofObject(target, property, evaluator, objects);
        return animator;
    }

    @Override
    public void setNext(ChainableAnimator next) {
        this.next = next;
    }

    @Override
    public ObjectAnimator getAnimator() {
        // Never returns null: without an animator it returns a new empty ObjectAnimator, a
        // different one on each call.
        return animator != null ? animator : (new ObjectAnimator());
    }

    @Override
    public ObjectAnimator getNextAnimator() {
        // Returns null when no node is linked, which playSequence treats as unchained.
        return next != null ? next.getAnimator() : null;
    }
}
