package com.bridera.launcher.main;

import android.os.HandlerThread;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * The launcher's data model. Its worker thread runs the model's and FrozenManager's background
 * work in post order.
 */
public class LauncherModel {

    /**
     * Receives what the loader binds; the home screen implements it.
     */
    public interface Callbacks {
    }

    private static HandlerThread sWorkerThread;

    private volatile boolean loaderRunning;
    private WeakReference<Callbacks> callbacks;

    public static synchronized Looper getWorkerLooper() {
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("launcher-loader");
            sWorkerThread.start();
        }
        return sWorkerThread.getLooper();
    }

    /**
     * True while a load of the workspace items is in progress.
     */
    public boolean isLoaderRunning() {
        return loaderRunning;
    }

    /**
     * Null detaches the current callbacks, so a running load binds nothing.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks == null ? null : new WeakReference<>(callbacks);
    }
}
