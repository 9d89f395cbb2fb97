package com.bridera.launcher.model;

import android.content.Context;

import com.bridera.launcher.R;
import com.bridera.launcher.util.GridMetricsProvider;

/**
 * The home screen's layout on this device, read from the resources (R.integer.grid_columns,
 * grid_rows).
 */
public class DeviceProfile {
    public final ProfileInfo profileInfo = new ProfileInfo();
    public final GridMetrics gridMetrics;

    public DeviceProfile(Context context) {
        profileInfo.numColumns = context.getResources().getInteger(R.integer.grid_columns);
        profileInfo.rowCount = context.getResources().getInteger(R.integer.grid_rows);
        gridMetrics = GridMetricsProvider.getGridMetrics(context);
    }
}
