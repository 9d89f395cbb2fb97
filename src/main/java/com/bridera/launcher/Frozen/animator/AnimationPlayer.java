/*
 * Plays ChainableAnimator wrappers through one AnimatorSet with a linear interpolator.
 * playSequence chains each animator after its linked node or alongside the previous one, and
 * splits the total duration among them. The two together methods start every animator at once for
 * the full duration, collecting them into a shared list that each call refills.
 */
package com.bridera.launcher.Frozen.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationPlayer {

    public static final String TAG = AnimationPlayer.class.getSimpleName();

    private ArrayList<Animator> animators = new ArrayList<Animator>();
    private AnimatorSet animatorSet;

    private Interpolator interpolator;

    private long duration;

    public AnimationPlayer() {
        animatorSet = new AnimatorSet();
        interpolator = new LinearInterpolator();
        duration = 5000;
    }

    /**
     * Builder order matters: for the activity's A, B, C (linked to B), D, A plays first, B joins
     * A, C waits for B to end, and D joins C. Listeners from earlier calls are removed first, so
     * only the given one receives events.
     */
    public void playSequence(long duration, Animator.AnimatorListener listener, ChainableAnimator... animators) {
        if (animatorSet == null) {
            Log.d(TAG, "\u03b4\ufffd\u0733\ufffd\u02bc\ufffd\ufffd");
            return;
        }
        animatorSet.removeAllListeners();
        if (listener != null) {
            animatorSet.addListener(listener);
        }

        if (animators != null) {
            AnimatorSet.Builder builder = null;
            for (int i = 0; i < animators.length; i++) {
                AnimatorSet.Builder theBuilder = animatorSet.play(animators[i].getAnimator());
                if (animators[i].getNextAnimator() != null) {
                    theBuilder.after(animators[i].getNextAnimator());
                } else if (builder != null) {
                    builder.with(animators[i].getAnimator());
                }
                builder = theBuilder;
            }
            // Every child gets the same share: 1000 ms over four animators gives 250 ms each, and
            // a child with repeat count 2 runs three such spans.
            animatorSet.setDuration(duration / animators.length);
            animatorSet.setInterpolator(interpolator);
            animatorSet.start();
        } else {
            Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01ff\ufffd");

        }
    }

    public void playTogether(long duration, Animator.AnimatorListener listener, List<ChainableAnimator> animators) {
        if (animatorSet == null) {
            Log.d(TAG, "\u03b4\ufffd\u0733\ufffd\u02bc\ufffd\ufffd");
            return;
        }
        // Earlier listeners stay attached here, unlike in playSequence, which removes them first.
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        // The list is emptied so animators from an earlier call are not played again.
        this.animators.clear();
        for (ChainableAnimator animator : animators) {
            if (animator.getAnimator() != null) {
                this.animators.add(animator.getAnimator());
            }
        }
        // With nothing to play, the set is left unstarted and the listener never fires.
        if (this.animators.isEmpty()) {
            Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01ff\ufffd");
            return;
        }
        animatorSet.playTogether(this.animators);
        // The full duration applies to each animator here, not divided as in playSequence.
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(interpolator);
        animatorSet.start();
    }

    /**
     * Same as playTogether, but takes a varargs array instead of a list.
     */
    public void playTogetherArray(long duration, Animator.AnimatorListener listener, ChainableAnimator... animators) {
        if (animatorSet == null) {
            Log.d(TAG, "\u03b4\ufffd\u0733\ufffd\u02bc\ufffd\ufffd");
            return;
        }
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        this.animators.clear();
        for (ChainableAnimator animator : animators) {
            if (animator.getAnimator() != null) {
                this.animators.add(animator.getAnimator());
            }
        }
        if (this.animators.isEmpty()) {
            Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01ff\ufffd");
            return;
        }
        animatorSet.playTogether(this.animators);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(interpolator);
        animatorSet.start();
    }

}
