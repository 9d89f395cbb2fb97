package com.bridera.launcher.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages side by side, each as wide as this view; one page at a time is scrolled into view.
 */
public class CellGridLayout extends ViewGroup {

    private int currentPage;

    public CellGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The horizontal scroll that shows the page at index: where its children are drawn is their
     * laid-out x less this offset.
     */
    public int getCellOffset(int index) {
        return index * getMeasuredWidth();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void snapToPage(int page) {
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(getCellOffset(currentPage), 0);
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
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getCellOffset(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        scrollTo(getCellOffset(currentPage), 0);
    }
}
