package com.bridera.launcher.model;

import android.content.Context;

import com.bridera.launcher.util.GridMetricsProvider;

/**
 * The home screen's layout on this device: the resources' grid and icon values with the stored
 * desktop settings (ProfileInfo.load).
 */
public class DeviceProfile {
    public final ProfileInfo profileInfo = new ProfileInfo();
    public final GridMetrics gridMetrics;
    /**
     * Top of the icon inside a folder icon, px: its bubble draws the icon at its top edge.
     */
    public int folderIconTop;

    public DeviceProfile(Context context) {
        profileInfo.load(context);
        gridMetrics = GridMetricsProvider.getGridMetrics(context);
    }
}
