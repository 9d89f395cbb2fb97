package com.bridera.support.device;

import android.os.Handler;
import android.os.Looper;

import com.bridera.support.shell.ShellExecutor;
import com.bridera.support.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether root is usable, found by running `su -c id`:
 * 0 = root usable, 1 = no root (su cannot be run), 2 = su present but root not authorised,
 * -1 = not known yet. Every finished check is passed to the listeners, changed or not.
 */
public class DeviceStateMonitor {

    public static final int STATE_ROOT = 0;
    public static final int STATE_NO_ROOT = 1;
    public static final int STATE_NOT_AUTHORIZED = 2;
    public static final int STATE_UNKNOWN = -1;

    public interface DeviceStateListener {
        void onStateChanged(int state);
    }

    private static volatile int sState = STATE_UNKNOWN;

    private static volatile boolean sChecking;

    private static final Object sCheckLock = new Object();

    private static final List<DeviceStateListener> sListeners = new CopyOnWriteArrayList<DeviceStateListener>();

    public static void registerListener(DeviceStateListener listener) {
        sListeners.add(listener);
    }

    /**
     * Returns the known state at once. While root is not known to be usable (the phone may have
     * been rooted since), a check is started in the background (su may ask the user) and the
     * listeners get its result.
     * With wait, an unknown state is checked on the calling thread instead and the result
     * returned.
     */
    public static int getState(boolean wait) {
        int state = sState;
        if (state == STATE_UNKNOWN && wait) {
            checkState();
            return sState;
        }
        if (state != STATE_ROOT) {
            startCheck();
        }
        return state;
    }

    /**
     * Root is known to be usable.
     */
    public static boolean isAvailable() {
        return sState == STATE_ROOT;
    }

    public static boolean isStateAllowed(boolean wait) {
        return getState(wait) == STATE_ROOT;
    }

    /**
     * No state check is running.
     */
    public static boolean isIdle() {
        return !sChecking;
    }

    /**
     * Checks the state now, on the calling thread, and tells the listeners.
     */
    public static void checkState() {
        int state;
        synchronized (sCheckLock) {
            sChecking = true;
            try {
                int exit = ShellExecutor.run(-1, null, null, "su", "-c", "id");
                if (exit == 0) {
                    state = STATE_ROOT;
                } else if (exit == ShellExecutor.EXIT_NOT_FOUND) {
                    state = STATE_NO_ROOT;
                } else {
                    state = STATE_NOT_AUTHORIZED;
                }
                sState = state;
            } finally {
                sChecking = false;
            }
        }
        Logger.debug("DeviceStateMonitor", "state:" + state);
        for (DeviceStateListener listener : sListeners) {
            listener.onStateChanged(state);
        }
    }

    private static void startCheck() {
        synchronized (sCheckLock) {
            if (sChecking) {
                return;
            }
            sChecking = true;
        }
        // Started from the main looper, so a caller that registers its listener right after
        // getState (as FreezeActivity does) still hears the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Thread("T-device-state") {
                    @Override
                    public void run() {
                        checkState();
                    }
                }.start();
            }
        });
    }
}
