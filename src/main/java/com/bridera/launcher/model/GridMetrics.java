package com.bridera.launcher.model;

/**
 * Sizes of the icon grid, in px.
 */
public class GridMetrics {
    public int iconSizePx;
    public int iconTextSizePx;
    /**
     * A cell of the all-apps grid and the room around its icon (R.dimen.grid_cell_size,
     * grid_cell_padding).
     */
    public int cellSize;
    public int padding;
}
