package com.bridera.acsdk.accessibility;

import android.content.Context;

import com.bridera.acsdk.core.ResultListener;

/**
 * Follows the app's accessibility service for AcsManager and hands the service's window changes
 * to the registered listener as (activity class, package). States: STOPPED until sendInit (and
 * after stop), WAITING while the service is not connected, CONNECTED. The service reports to the
 * machine initialised last. Mode bit MODE_WINDOW asks for the window changes.
 */
public class AccessStateMachine {

    public static final int MODE_WINDOW = 1;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_WAITING = 1;
    private static final int STATE_CONNECTED = 2;

    private static final Object LOCK = new Object();
    private static AccessStateMachine sActive;
    private static boolean sServiceConnected;

    private final int mode;
    private int state = STATE_STOPPED;
    private ResultListener listener;

    /**
     * The context is not kept: the service finds the machine itself.
     */
    public AccessStateMachine(Context context, int mode) {
        this.mode = mode;
    }

    public void sendInit() {
        synchronized (LOCK) {
            sActive = this;
            state = sServiceConnected ? STATE_CONNECTED : STATE_WAITING;
        }
    }

    public void stop() {
        synchronized (LOCK) {
            state = STATE_STOPPED;
        }
    }

    public boolean isServiceConnected() {
        synchronized (LOCK) {
            return state == STATE_CONNECTED;
        }
    }

    public void registerListener(ResultListener listener) {
        synchronized (LOCK) {
            this.listener = listener;
        }
    }

    public void unregisterListener() {
        synchronized (LOCK) {
            listener = null;
        }
    }

    /**
     * Called by the service when the system connects it (true) and when it goes away (false).
     */
    static void onServiceConnected(boolean connected) {
        synchronized (LOCK) {
            sServiceConnected = connected;
            if (sActive != null && sActive.state != STATE_STOPPED) {
                sActive.state = connected ? STATE_CONNECTED : STATE_WAITING;
            }
        }
    }

    /**
     * Called by the service, on the main thread, when another window (activity) comes to the top.
     */
    static void onWindowChanged(String packageName, String className) {
        ResultListener target = null;
        synchronized (LOCK) {
            if (sActive != null && sActive.state == STATE_CONNECTED && (sActive.mode & MODE_WINDOW) != 0) {
                target = sActive.listener;
            }
        }
        if (target != null) {
            target.onResult(className, packageName);
        }
    }
}
