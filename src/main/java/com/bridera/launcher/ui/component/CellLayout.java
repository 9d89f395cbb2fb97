package com.bridera.launcher.ui.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of countX by countY cells. The children live in a CellShortcutsContainer, each placed by
 * its CellLayoutParams; removeView and removeAllViews act on them.
 */
public class CellLayout extends ViewGroup implements CellLayoutContainer {

    private final CellShortcutsContainer shortcutsAndWidgets;
    private int countX = 4;
    private int countY = 4;
    private boolean rootOfWorkspace = true;
    private boolean scrollable;
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shortcutsAndWidgets = new CellShortcutsContainer(context);
        shortcutsAndWidgets.setCellDimensions(-1, -1, 0, 0);
        addView(shortcutsAndWidgets);
    }

    /**
     * Cell width and height in px, -1 to share the free space evenly, and the gaps between cells.
     */
    public void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap);
        requestLayout();
    }

    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        shortcutsAndWidgets.setCountXY(x, y);
        requestLayout();
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    /**
     * Whether this layout is a page of the workspace rather than a grid on another screen.
     */
    public void setRootOfWorkspace(boolean root) {
        rootOfWorkspace = root;
    }

    /**
     * A scrollable layout is as high as its rows need (inside a ScrollView); otherwise it fills
     * the height it is given.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        requestLayout();
    }

    public CellShortcutsContainer getShortcutAndWidgetContainer() {
        return shortcutsAndWidgets;
    }

    /**
     * A page of the workspace that is nothing but its grid.
     */
    @Override
    public CellLayout getContainedCellLayout() {
        return this;
    }

    @Override
    public View getContainerView() {
        return this;
    }

    /**
     * Adds child at lp's cell. Returns false when the cell lies outside the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, CellLayoutParams lp, boolean markCells) {
        if (lp.cellX < 0 || lp.cellX + lp.cellHSpan > countX || lp.cellY < 0 || lp.cellY + lp.cellVSpan > countY) {
            return false;
        }
        child.setId(childId);
        shortcutsAndWidgets.addView(child, index, lp);
        return true;
    }

    /**
     * The child covering cell (x, y), or null.
     */
    public View getChildAt(int x, int y) {
        return shortcutsAndWidgets.getChildAt(x, y);
    }

    /**
     * Moves child to cell (cellX, cellY), sliding it from where it is now over duration ms after
     * delay ms. Returns false when the cell holds another child.
     */
    public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration, int delay,
                                          boolean permanent, boolean adjustOccupied) {
        return animateChildToPosition(child, cellX, cellY, duration, delay, permanent, adjustOccupied, null);
    }

    /**
     * As above; onComplete, when given, runs once the slide has ended.
     */
    public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration, int delay,
                                          boolean permanent, boolean adjustOccupied, final Runnable onComplete) {
        View other = getChildAt(cellX, cellY);
        if (other != null && other != child) {
            return false;
        }
        CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
        int oldLeft = child.getLeft();
        int oldTop = child.getTop();
        lp.cellX = cellX;
        lp.cellY = cellY;
        int[] to = new int[2];
        shortcutsAndWidgets.cellToPoint(cellX, cellY, to);
        // Kept at its old place on screen until the slide starts.
        child.setTranslationX(oldLeft - to[0]);
        child.setTranslationY(oldTop - to[1]);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(child,
                PropertyValuesHolder.ofFloat("translationX", oldLeft - to[0], 0f),
                PropertyValuesHolder.ofFloat("translationY", oldTop - to[1], 0f));
        anim.setDuration(duration);
        anim.setStartDelay(delay);
        if (onComplete != null) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onComplete.run();
                }
            });
        }
        shortcutsAndWidgets.requestLayout();
        anim.start();
        return true;
    }

    /**
     * Top-left corner of the area of spanX by spanY cells at (cellX, cellY), in this layout's
     * children's coordinates.
     */
    public void cellToPoint(int cellX, int cellY, int spanX, int spanY, int[] out) {
        shortcutsAndWidgets.cellToPoint(cellX, cellY, out);
    }

    /**
     * The area of spanX by spanY cells at (cellX, cellY).
     */
    public void cellToRect(int cellX, int cellY, int spanX, int spanY, Rect out) {
        int[] point = new int[2];
        shortcutsAndWidgets.cellToPoint(cellX, cellY, point);
        CellLayoutParams lp = new CellLayoutParams(cellX, cellY, spanX, spanY);
        shortcutsAndWidgets.setupLp(lp);
        out.set(point[0], point[1], point[0] + lp.width, point[1] + lp.height);
    }

    /**
     * Keeps this layout at width by height px whatever its cells need (e.g. while a child grows);
     * -1 for either lets it follow its cells again.
     */
    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
    }

    @Override
    public void removeView(View view) {
        shortcutsAndWidgets.removeView(view);
    }

    @Override
    public void removeAllViews() {
        shortcutsAndWidgets.removeAllViews();
    }

    /**
     * Icons show pressed at once: their long press (100 ms in edit mode) needs the pressed state.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        if (scrollable || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            innerHeight = shortcutsAndWidgets.getContentHeight(innerHeight);
            height = innerHeight + getPaddingTop() + getPaddingBottom();
        }
        if (fixedWidth >= 0) {
            width = fixedWidth;
            innerWidth = width - getPaddingLeft() - getPaddingRight();
        }
        if (fixedHeight >= 0) {
            height = fixedHeight;
            innerHeight = height - getPaddingTop() - getPaddingBottom();
        }
        shortcutsAndWidgets.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        shortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + shortcutsAndWidgets.getMeasuredWidth(),
                getPaddingTop() + shortcutsAndWidgets.getMeasuredHeight());
    }

    public static class CellLayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        /**
         * The height follows the spanned cells; false keeps the height set here (e.g. while it
         * is animated).
         */
        public boolean heightLocked = true;

        public CellLayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
