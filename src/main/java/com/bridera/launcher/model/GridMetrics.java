package com.bridera.launcher.model;

/**
 * Sizes of the icon grid, in px.
 */
public class GridMetrics {
    public int iconSizePx;
    public int iconTextSizePx;
}
