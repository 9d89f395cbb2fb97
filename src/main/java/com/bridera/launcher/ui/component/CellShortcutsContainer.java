package com.bridera.launcher.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The children of a CellLayout, each laid out on the cells its CellLayoutParams name.
 */
public class CellShortcutsContainer extends ViewGroup {

    private int countX = 4;
    private int countY = 4;
    private int cellWidth;
    private int cellHeight;
    private int requestedCellWidth = -1;
    private int requestedCellHeight = -1;
    private int widthGap;
    private int heightGap;

    public CellShortcutsContainer(Context context) {
        super(context);
    }

    void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        requestedCellWidth = cellWidth;
        requestedCellHeight = cellHeight;
        this.widthGap = widthGap;
        this.heightGap = heightGap;
    }

    void setCountXY(int x, int y) {
        countX = x;
        countY = y;
    }

    /**
     * The height the rows need, or available when the cell height is shared out.
     */
    int getContentHeight(int available) {
        if (requestedCellHeight < 0) {
            return available;
        }
        return countY * requestedCellHeight + Math.max(0, countY - 1) * heightGap;
    }

    /**
     * The child covering cell (x, y), or null; the one picked up to drag (hidden) leaves its
     * cells free.
     */
    public View getChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != INVISIBLE && x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    /**
     * Right to left layouts mirror the columns: cellX 0 is the rightmost column.
     */
    public boolean isReversed() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Top-left corner of cell (x, y) in this view.
     */
    void cellToPoint(int x, int y, int[] out) {
        if (isReversed()) {
            x = countX - 1 - x;
        }
        out[0] = getPaddingLeft() + x * (cellWidth + widthGap);
        out[1] = getPaddingTop() + y * (cellHeight + heightGap);
    }

    /**
     * Sizes lp to the cells it spans (its height only while heightLocked).
     */
    public void setupLp(CellLayout.CellLayoutParams lp) {
        lp.width = lp.cellHSpan * cellWidth + (lp.cellHSpan - 1) * widthGap;
        if (lp.heightLocked) {
            lp.height = lp.cellVSpan * cellHeight + (lp.cellVSpan - 1) * heightGap;
        }
    }

    /**
     * The cell {x, y} under point (x, y) of this view, which may lie outside the grid.
     */
    public int[] pointToCell(int x, int y) {
        int cellX = (x - getPaddingLeft()) / Math.max(1, cellWidth + widthGap);
        int cellY = (y - getPaddingTop()) / Math.max(1, cellHeight + heightGap);
        if (x < getPaddingLeft() || y < getPaddingTop()) {
            return new int[]{-1, -1};
        }
        return new int[]{isReversed() ? countX - 1 - cellX : cellX, cellY};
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
        cellWidth = requestedCellWidth >= 0 ? requestedCellWidth
                : Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (countX - 1) * widthGap) / countX);
        cellHeight = requestedCellHeight >= 0 ? requestedCellHeight
                : Math.max(0, (height - getPaddingTop() - getPaddingBottom() - (countY - 1) * heightGap) / countY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) child.getLayoutParams();
            setupLp(lp);
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int[] point = new int[2];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) child.getLayoutParams();
            cellToPoint(isReversed() ? lp.cellX + lp.cellHSpan - 1 : lp.cellX, lp.cellY, point);
            child.layout(point[0], point[1], point[0] + child.getMeasuredWidth(), point[1] + child.getMeasuredHeight());
        }
    }
}
