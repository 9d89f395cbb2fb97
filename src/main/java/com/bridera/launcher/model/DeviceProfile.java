package com.bridera.launcher.model;

import android.content.Context;

import com.bridera.launcher.R;

/**
 * The home screen's layout on this device, read from the resources (R.integer.grid_columns,
 * grid_rows).
 */
public class DeviceProfile {
    public final ProfileInfo profileInfo = new ProfileInfo();
    /**
     * Top of the icon inside a folder icon, px: its bubble draws the icon at its top edge.
     */
    public int folderIconTop;

    public DeviceProfile(Context context) {
        profileInfo.numColumns = context.getResources().getInteger(R.integer.grid_columns);
        profileInfo.rowCount = context.getResources().getInteger(R.integer.grid_rows);
    }
}
