package com.bridera.launcher.util;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CellShortcutsContainer;

import java.util.Arrays;

/**
 * Grids are indexed matrix[cellX][cellY]. An empty cell holds -1. An occupied one holds a
 * non-negative value, usually the child's index in its container. So any result of 0 or more is a
 * cell to focus, and any other negative result is a page code.
 */
public class CellGridHelper {
    /**
     * A simple utility class to help with Dpad navigation over the itemviews. Given a key and the
     * coordinates of the currently focused view, we return the id of the next view to focus on.
     */

    // A helper function that checks whether a cell coordinate is within the grid.
    private static boolean isInGrid(int r, int c, int rows, int cols) {
        return ((r >= 0 && r < rows) && (c >= 0 && c < cols));
    }

    /*
     * Given a cell in the grid, return the value of the cell at (r, c) if the cell exists and
     * is occupied - otherwise, return -1.
     */
    private static int cellValueAt(int r, int c, int rows, int cols, int[][] matrix) {
        if (isInGrid(r, c, rows, cols) && matrix[r][c] != -1) {
            return matrix[r][c];
        }
        return -1;
    }

    /**
     * On the first page, page up yields the same code as Home.
     */
    private static int getPageUpCode(int pageIndex) {
        if (pageIndex > 0) {
            return -3;

        } else {
            return -6;
        }
    }

    /**
     * On the last page, page down yields the same code as End.
     */
    private static int getPageDownCode(int pageIndex, int pageCount) {
        if (pageIndex < pageCount - 1) {
            return -8;
        } else {
            return -7;
        }
    }

    private static int getHomeCode() {
        return -6;
    }

    private static int getEndCode() {
        return -7;
    }

    // Create a matrix to be used for navigation.
    private static int[][] createFilledMatrix(int r, int c) {
        // -1 marks an empty cell, and child indices are never negative.
        int[][] matrix = new int[r][c];
        for (int i = 0; i < r; i++) {
            Arrays.fill(matrix[i], -1);
        }
        return matrix;
    }

    // Given a matrix, find the destination cell in a left,right,up or down direction. At the same
    // time, if you hit the bounds of the grid, return a negative code that tells the caller to
    // move to another page instead.
    public static int resolveNextFocus(int keyCode, int countX, int countY, int[][] matrix,
                                       int curCellIndex, int pageIndex, int pageCount, boolean reversed) {
        // A found cell always wins over a page code, so codes are returned only when nothing lies
        // in that direction. Up and down never give a page code. Unhandled keys, including DEL and
        // FORWARD_DEL, return -1.
        int direction = -1;
        int destIndex = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                destIndex = findNextHorizontal(curCellIndex, countX, countY, matrix, -1);
                // A dead end leads to the previous page (-2) in a plain layout and to the next one
                // (-10) in a reversed one. With a single page neither branch matches, so -1 comes back.
                if (!reversed && destIndex == -1 && pageIndex > 0) {
                    direction = -2;
                } else if (reversed && destIndex == -1 && pageIndex < pageCount - 1) {
                    direction = -10;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                destIndex = findNextVertical(curCellIndex, countX, countY, matrix, -1);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                destIndex = findNextHorizontal(curCellIndex, countX, countY, matrix, 1);
                if (!reversed && destIndex == -1 && pageIndex < pageCount - 1) {
                    direction = -9;
                } else if (reversed && destIndex == -1 && pageIndex > 0) {
                    direction = -5;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                destIndex = findNextVertical(curCellIndex, countX, countY, matrix, 1);
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                direction = getPageDownCode(pageIndex, pageCount);
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                direction = getPageUpCode(pageIndex);
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                direction = getHomeCode();
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                direction = getEndCode();
                break;
        }
        if (destIndex > -1) {
            return destIndex;
        }
        return direction;
    }

    /*
     * Rules:
     * 1) When moving left (direction==-1) or right (direction==+1), we first search in the same
     * row as the current position, and return any other view in the same row.
     * 2) When moving up (direction==-1) or down (direction==+1), we first search in the same
     * column as the current position, and return any other view in the same column.
     * 3) If none of the views is the same row/column respectively, we execute a combination of 1)
     * and 2) (camel-casing it!), beginning on the same row adjacent to the current position,
     * and return any views in rows up and down. If no such view is found, we repeat this
     * process with the next row over until we run out of cells.
     */
    private static int findNextHorizontal(int val, int r, int c, int[][] matrix, int direction) {
        // r is the size of the first index (countX from resolveNextFocus) and c is the size of the
        // second. So "horizontal" steps the first index, and startY holds the cellX. Returns -1
        // when no cell is found.
        if (matrix == null) {
            throw new IllegalStateException("Dpad navigation requires a matrix.");
        }

        // Look for (val) in the matrix, while at the same time locating
        // the x/y coordinates of the given cell index within the matrix.
        int startX = -1;
        int startY = -1;
        // If val occurs more than once, the last match wins. If it is absent, both starts stay -1,
        // every lookup falls outside the grid, and -1 is returned.
        for (int i = 0; i < r; i++) {
            for (int j = 0; j < c; j++) {
                if (matrix[i][j] == val) {
                    startX = j;
                    startY = i;
                }
            }
        }
        int newi = startY + direction;
        int newCell = -1;

        // Try to find a cell in the same row in the direction specified.
        while (newi >= 0 && newi < r) {
            newCell = cellValueAt(newi, startX, r, c, matrix);
            if (newCell != -1) {
                return newCell;
            }
            newi += direction;
        }

        // Search diagonally.
        for (int k = 1; k < c; k++) {
            int downDirection = startX + k * direction;
            int upDirection = startX - k * direction;

            // Move vertically one cell at a time and look for cells at each (x,y) position.
            newi = k * direction + startY;
            while (newi >= 0 && newi < r) {
                newCell = cellValueAt(newi, downDirection, r, c, matrix);
                if (newCell != -1) {
                    return newCell;
                }
                newCell = cellValueAt(newi, upDirection, r, c, matrix);
                if (newCell != -1) {
                    return newCell;
                }
                newi += direction;
            }
        }
        return newCell;
    }

    //Nearly identical as above.
    private static int findNextVertical(int val, int r, int c, int[][] matrix, int direction) {
        // Mirror of findNextHorizontal: the straight search steps the second index (cellY), and
        // the diagonal loop is bounded by r.
        if (matrix == null) {
            throw new IllegalStateException("Dpad navigation requires a matrix.");
        }

        // Look for (val) in the matrix, while at the same time locating
        // the x/y coordinates of the given cell index within the matrix.
        int startX = -1;
        int startY = -1;
        for (int i = 0; i < r; i++) {
            for (int j = 0; j < c; j++) {
                if (matrix[i][j] == val) {
                    startX = j;
                    startY = i;
                }
            }
        }
        int newj = startX + direction;
        int newCell = -1;

        while (newj >= 0 && newj < c && newj >= 0) {
            newCell = cellValueAt(startY, newj, r, c, matrix);
            if (newCell != -1) {
                return newCell;
            }
            newj += direction;
        }

        for (int k = 1; k < r; k++) {
            int downDirection = startY + k * direction;
            int upDirection = startY - k * direction;
            newj = k * direction + startX;
            while (newj >= 0 && newj < c) {
                newCell = cellValueAt(downDirection, newj, r, c, matrix);
                if (newCell != -1) {
                    return newCell;
                }
                newCell = cellValueAt(upDirection, newj, r, c, matrix);
                if (newCell != -1) {
                    return newCell;
                }
                newj += direction;
            }
        }
        return newCell;
    }


    public static boolean isNavigationKey(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_MOVE_HOME
                || keyCode == KeyEvent.KEYCODE_MOVE_END
                || keyCode == KeyEvent.KEYCODE_PAGE_UP
                || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                || keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_FORWARD_DEL);
    }

    public static int[][] buildMatrixWithExtraColumn(CellLayout cellLayout, int origin, int target) {
        ViewGroup container = cellLayout.getShortcutAndWidgetContainer();
        // The first dimension has one extra slot so a negative origin can shift children right by
        // -origin. For example, origin -1 moves cellX 2 to index 3, and the last column to countX.
        int[][] occupied = createFilledMatrix(cellLayout.getCountX() + 1, cellLayout.getCountY());
        for (int i = 0; i < container.getChildCount(); i++) {
            int cellX = ((CellLayout.CellLayoutParams) container.getChildAt(i).getLayoutParams()).cellX;
            int cellY = ((CellLayout.CellLayoutParams) container.getChildAt(i).getLayoutParams()).cellY;
            if (origin < 0)
                occupied[cellX - origin][cellY] = i;
            else
                occupied[cellX][cellY] = i;
        }
        // The target is written after the children, so 100 overwrites any child index already in
        // that slot.
        if (origin < 0)
            occupied[0][target] = 100;//不论负几，都取第0列
        else
            occupied[origin][target] = 100;
        return occupied;
    }

    public static int[][] buildOccupancyMatrix(CellLayout cellLayout) {
        CellShortcutsContainer container = cellLayout.getShortcutAndWidgetContainer();
        int countX = cellLayout.getCountX();
        int countY = cellLayout.getCountY();
        boolean isReversed = container.isReversed();
        int[][] occupied = createFilledMatrix(countX, countY);
        for (int i = 0; i < container.getChildCount(); i++) {
            int cellX = ((CellLayout.CellLayoutParams) container.getChildAt(i).getLayoutParams()).cellX;
            int cellY = ((CellLayout.CellLayoutParams) container.getChildAt(i).getLayoutParams()).cellY;
            // Reversed containers mirror x: with countX 4, cellX 0 lands at 3 and cellX 3 lands at
            // 0.
            if (isReversed)occupied[countX - cellX - 1][cellY] = i;
            else occupied[cellX][cellY] = i;
        }
        return occupied;
    }

    public static int[][] buildCombinedMatrix(CellLayout left, CellLayout right, boolean isLandscape,
                                              int deleteIndex, boolean isInsert) {
        ViewGroup leftContainer = left.getShortcutAndWidgetContainer();
        ViewGroup rightContainer = right.getShortcutAndWidgetContainer();
        // Landscape stacks the right layout after the left one along the second index (cellY).
        // Portrait places it after the left one along the first index (cellX).
        int countX = isLandscape ? left.getCountX() : left.getCountX() + right.getCountX();
        int countY = isLandscape ? left.getCountY() + right.getCountY() : left.getCountY();
        int[][] occupied = createFilledMatrix(countX, countY);
        for (int i = 0; i < leftContainer.getChildCount(); i++) {
            int cellX = ((CellLayout.CellLayoutParams) leftContainer.getChildAt(i).getLayoutParams()).cellX;
            int cellY = ((CellLayout.CellLayoutParams) leftContainer.getChildAt(i).getLayoutParams()).cellY;
            occupied[cellX][cellY] = i;
        }
        // Right-hand children are numbered after the left ones, at leftContainer count + i. The loop
        // runs from the last child down, and when not inserting it stops at 1, so child 0 is left
        // out.
        for (int i = rightContainer.getChildCount() - 1; isInsert ? i >= 0 : i >= 1; i--) {
            int index = leftContainer.getChildCount() + i;
            if (isLandscape) {
                int cellX = ((CellLayout.CellLayoutParams) rightContainer.getChildAt(i).getLayoutParams()).cellX;
                // Children past deleteIndex move one slot back, and an insert also moves the child
                // exactly at deleteIndex (one at slot 0 stays there). All right-hand children share
                // the single row at left.getCountY().
                if (isInsert && cellX >= deleteIndex || !isInsert && cellX > deleteIndex)
                    occupied[Math.max(cellX - 1, 0)][left.getCountY()] = index;
                else occupied[cellX][left.getCountY()] = index;
            } else {
                int cellY = ((CellLayout.CellLayoutParams) rightContainer.getChildAt(i).getLayoutParams()).cellY;
                // Same shift along cellY, with all children in the column at left.getCountX().
                if (isInsert && cellY >= deleteIndex || !isInsert && cellY > deleteIndex)
                    occupied[left.getCountX()][Math.max(cellY - 1, 0)] = index;
                else occupied[left.getCountX()][cellY] = index;
            }
        }
        return occupied;
    }



    /**
     * 给出最右侧或最左侧列，根据next，并结合方向给出列中第一个应该获取焦点的view
     */
    public static View findEdgeView(CellShortcutsContainer container, View view, int next) {
        View tempView = null;
        int edgeIndex = 0;
        int y = ((CellLayout.CellLayoutParams) view.getLayoutParams()).cellY;// view所在的行
        // The scan starts at the last column when (next == -9) equals isReversed(), and otherwise
        // at column 0. Starting at column 0, only that one column is searched.
        if (!(next == -9 ^ container.isReversed())) {
            edgeIndex = ((CellLayout) container.getParent()).getCountX() - 1;
        }
        // Columns run from edgeIndex down to 0, and within each column rows run from the view's
        // cellY up to 0. The first occupied cell wins, and null means nothing was found at or
        // above that row.
        for (int x = edgeIndex; x >= 0; x--) {
            for (int i = y; i >= 0; i--) {
                tempView = container.getChildAt(x, i);
                if (tempView != null) {
                    return tempView;
                }
            }
        }
        return null;
    }
}
