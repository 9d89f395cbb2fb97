/*
 * Builds a new GridMetrics on each call from the current profile. The icon size is converted from
 * dp, and the title text size from sp, so the user's font scale applies. Cell size and padding
 * come from dimension resources.
 */
package com.bridera.launcher.util;

import android.content.Context;
import android.util.TypedValue;

import com.bridera.launcher.R;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.model.GridMetrics;
import com.bridera.launcher.model.ProfileInfo;
import com.bridera.support.util.DensityUtil;

/**
 * The desktop's icon and title sizes in px, from LauncherCore's ProfileInfo.
 */
public class GridMetricsProvider {

    public static GridMetrics getGridMetrics(Context context) {
        ProfileInfo profile = LauncherCore.getInstance().getProfileInfo();
        GridMetrics metrics = new GridMetrics();
        metrics.iconSizePx = DensityUtil.dpToPx(context, profile.iconSize);
        // The cast truncates, so 13.6 px becomes 13.
        metrics.iconTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                profile.textSettings.fontSize, context.getResources().getDisplayMetrics());
        metrics.cellSize = context.getResources().getDimensionPixelSize(R.dimen.grid_cell_size);
        metrics.padding = context.getResources().getDimensionPixelSize(R.dimen.grid_cell_padding);
        return metrics;
    }
}
