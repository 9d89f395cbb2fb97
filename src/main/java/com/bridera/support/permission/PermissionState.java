package com.bridera.support.permission;

import com.bridera.support.device.DeviceStateMonitor;

/**
 * Whether the app can grant itself permissions, which it does through root. The values are the
 * root states of DeviceStateMonitor: 0 = can grant.
 */
public class PermissionState {

    public static int check(boolean wait) {
        return DeviceStateMonitor.getState(wait);
    }
}
