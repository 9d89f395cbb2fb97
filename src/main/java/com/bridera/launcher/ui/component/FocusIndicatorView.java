/*
 * Moves a single background-colored view over whichever child gains focus, by animating its
 * translation and scale so it covers that child, and fades it out when that child loses focus.
 * Offsets are gathered by walking parents up to this view's parent, subtracting CellGridLayout
 * cell offsets on the way. Focus changes that arrive before the view has a size are stored and
 * replayed from onDraw once it can be measured. The parent's offset is worked out once, on the
 * first focus change handled with a non-zero width.
 */
package com.bridera.launcher.ui.component;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.ui.anim.AnimatorFactory;

/**
 * A view that moves to various children to indicate they have focus.
 */
public class FocusIndicatorView extends View implements View.OnFocusChangeListener {

    /**
     * Class to hold a state of the focus indicator, which includes transform
     * properties.
     */
    static final class FocusState {
        float translationX;
        float translationY;
        float scaleX;
        float scaleY;
    }

    /**
     * Once true, parentOffset is never recomputed, even after a size change.
     */
    private boolean positioned;

    private final int[] parentOffset = new int[2];
    private final int[] viewOffset = new int[2];

    private ObjectAnimator animator;
    private FocusState pendingState;

    private View focusedView;
    /**
     * Focus change to replay from onDraw; it is cleared at the start of every onFocusChange.
     */
    private Pair<View, Boolean> pendingFocus;

    public FocusIndicatorView(Context context) {
        this(context, null);
    }

    public FocusIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0);
        setBackgroundColor(getResources().getColor(R.color.focused_background));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (focusedView != null) {
            // Replays focus on the current view so the scale is recomputed against the new size.
            pendingFocus = Pair.create(focusedView, true);
            invalidate();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changed in a widget, move the focus behind the
        // widget (or back if focus lost).
        pendingFocus = null;
        // With zero width the scale division below would be meaningless, so the change is deferred
        // until a draw.
        if (!positioned && getWidth() == 0) {
            pendingFocus = Pair.create(v, hasFocus);
            invalidate();
            return;
        }
        if (!positioned) {
            computeOffset(this, (View) getParent(), parentOffset);
            positioned = true;
        }

        if (hasFocus) {
            final int width = getWidth();
            final int height = getHeight();

            cancelAnimation();

            FocusState state = new FocusState();
            // Scales this view to match the target's drawn size. For example, a 100 px target at
            // scale 1 over a 50 px indicator gives 2.
            state.scaleX = (v.getScaleX() * v.getWidth()) / width;
            state.scaleY = (v.getScaleY() * v.getHeight()) / height;
            computeOffset(v, ((View) getParent()), viewOffset);
            // Scaling happens about the centre, so half the size change is removed. With width 50
            // and scale 2, this adds 25 to the raw offset difference.
            state.translationX = viewOffset[0] - parentOffset[0] - width * (1f - state.scaleX) / 2f;
            state.translationY = viewOffset[1] - parentOffset[1] - height * (1f - state.scaleY)
                    / 2f;

            // When already visible, the indicator slides to the new target. Otherwise it jumps
            // there and only fades in.
            if (getAlpha() > 0.2f) {
                pendingState = state;

                animator = AnimatorFactory.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat(ALPHA, 1),
                        PropertyValuesHolder.ofFloat(TRANSLATION_X, pendingState.translationX),
                        PropertyValuesHolder.ofFloat(TRANSLATION_Y, pendingState.translationY),
                        PropertyValuesHolder.ofFloat(SCALE_X, pendingState.scaleX),
                        PropertyValuesHolder.ofFloat(SCALE_Y, pendingState.scaleY)});
            } else {
                applyState(state);
                animator = AnimatorFactory.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat(ALPHA, 1)});
            }
            focusedView = v;

        } else if (focusedView == v) {
            // Only a loss on the view that last gained focus fades the indicator out; losses
            // reported by other views are ignored.
            focusedView = null;

            cancelAnimation();

            animator = AnimatorFactory.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{
                    PropertyValuesHolder.ofFloat(ALPHA, 0)});
        }

        if (animator != null) {
            animator.setDuration(150).start();
        }
    }

    /**
     * Stops any running animation and jumps straight to the target it was heading for, so the next
     * animation starts from a settled state.
     */
    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        // Make sure the state is applied
        if (pendingState != null) {
            applyState(pendingState);
            pendingState = null;
        }
    }

    private void applyState(FocusState state) {
        setTranslationX(state.translationX);
        setTranslationY(state.translationY);
        setScaleX(state.scaleX);
        setScaleY(state.scaleY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pendingFocus != null) {
            onFocusChange(pendingFocus.first, pendingFocus.second);
        }
    }

    /**
     * Compute the offset of the descendant within the ancestor, accounting for
     * scale in the view.
     */
    private static void computeOffset(View descendant, View ancestor, int[] ret) {
        // The correction treats the descendant as scaled about its centre. For example, width 100
        // at scale 0.8 adds 10 to the x offset.
        ret[0] = ret[1] = 0;
        accumulateOffset(descendant, ancestor, ret);
        ret[0] += (1f - descendant.getScaleX()) * descendant.getWidth() / 2f;
        ret[1] += (1f - descendant.getScaleY()) * descendant.getHeight() / 2f;
    }

    /**
     * Accumulate the offset of the descendant in the ancestor.
     */
    private static void accumulateOffset(View descendant, View ancestor, int[] ret) {
        final View parent = (View) descendant.getParent();
        ret[0] += descendant.getLeft();
        ret[1] += descendant.getTop();
        if (parent instanceof CellGridLayout) {
            CellGridLayout grid = (CellGridLayout) parent;
            // Subtracts whatever the grid reports as the cell offset for this child's index.
            ret[0] -= grid.getCellOffset(grid.indexOfChild(descendant));
        }
        // Recursion stops only when the parent is the given ancestor, so the ancestor must be in
        // the descendant's parent chain.
        if (parent != ancestor) {
            accumulateOffset(parent, ancestor, ret);
        }
    }
}
