package com.bridera.support.core;

import com.bridera.support.device.DeviceStateMonitor;

/**
 * Starts the support layer's background work. AppContext must be set up first.
 */
public class SupportManager {

    private static SupportManager sInstance;

    public static synchronized SupportManager getInstance() {
        if (sInstance == null) {
            sInstance = new SupportManager();
        }
        return sInstance;
    }

    /**
     * Starts the device (root) state check in the background, so the state is known by the time
     * the freeze features ask for it.
     */
    public void start() {
        DeviceStateMonitor.getState(false);
    }
}
