package com.bridera.launcher.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bridera.launcher.model.ShortcutInfo;
import com.bridera.support.util.Logger;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * The launcher's data model. Its worker thread runs the model's and FrozenManager's background
 * work in post order.
 */
public class LauncherModel {

    private static final String TAG = "LauncherModel";

    /**
     * Receives what the loader binds; the home screen implements it.
     */
    public interface Callbacks {
        /**
         * The desktop's shortcuts, by screen and then reading order; called on the main thread.
         */
        void bindItems(ArrayList<ShortcutInfo> shortcuts);
    }

    private static HandlerThread sWorkerThread;

    private volatile boolean loaderRunning;
    private WeakReference<Callbacks> callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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

    /**
     * Reads the desktop's shortcuts from the item store on the worker thread and hands them to the
     * callbacks set when the load ends.
     */
    public void startLoader(final Context context) {
        loaderRunning = true;
        new Handler(getWorkerLooper()).post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ShortcutInfo> shortcuts = loadDesktopShortcuts(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loaderRunning = false;
                        Callbacks current = callbacks == null ? null : callbacks.get();
                        if (current != null) {
                            current.bindItems(shortcuts);
                        }
                    }
                });
            }
        });
    }

    private static ArrayList<ShortcutInfo> loadDesktopShortcuts(Context context) {
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
        Cursor c = context.getContentResolver().query(LauncherSettings.Items.CONTENT_URI, null,
                "container=? AND itemType IN (0, 1, 100) AND intent IS NOT NULL", new String[]{"-100"}, "screen, cellY, cellX");
        if (c == null) {
            return shortcuts;
        }
        try {
            while (c.moveToNext()) {
                ShortcutInfo info = new ShortcutInfo();
                try {
                    info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
                } catch (URISyntaxException e) {
                    Logger.error(TAG, "bad intent of item " + c.getLong(c.getColumnIndexOrThrow("_id")), e);
                    continue;
                }
                info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                info.itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                info.title = c.getString(c.getColumnIndexOrThrow("title"));
                info.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
                info.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                info.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                info.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
                info.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
                shortcuts.add(info);
            }
        } finally {
            c.close();
        }
        return shortcuts;
    }
}
