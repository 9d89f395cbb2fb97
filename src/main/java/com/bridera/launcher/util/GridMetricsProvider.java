package com.bridera.launcher.util;

import android.content.Context;
import android.content.res.Resources;

import com.bridera.launcher.R;
import com.bridera.launcher.model.GridMetrics;

/**
 * Grid sizes read from the resources (R.dimen.grid_icon_size, grid_icon_text_size).
 */
public class GridMetricsProvider {

    public static GridMetrics getGridMetrics(Context context) {
        Resources res = context.getResources();
        GridMetrics metrics = new GridMetrics();
        metrics.iconSizePx = res.getDimensionPixelSize(R.dimen.grid_icon_size);
        metrics.iconTextSizePx = res.getDimensionPixelSize(R.dimen.grid_icon_text_size);
        metrics.cellSize = res.getDimensionPixelSize(R.dimen.grid_cell_size);
        metrics.padding = res.getDimensionPixelSize(R.dimen.grid_cell_padding);
        return metrics;
    }
}
