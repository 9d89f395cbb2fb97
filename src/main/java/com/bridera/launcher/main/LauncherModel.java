package com.bridera.launcher.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bridera.launcher.R;
import com.bridera.launcher.compat.UserHandleCompat;
import com.bridera.launcher.helper.PackageHelper;
import com.bridera.launcher.model.FolderInfo;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.ShortcutInfo;
import com.bridera.support.util.Logger;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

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

        /**
         * The desktop's folders with their contents; called on the main thread before bindItems.
         */
        void bindFolders(ArrayList<FolderInfo> folders);
    }

    /**
     * Hears how many items addShortcuts put on the desktop.
     */
    public interface ShortcutCallback {
        void onResult(int count);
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
                final ArrayList<ShortcutInfo> shortcuts = loadShortcuts(context, -100);
                final ArrayList<FolderInfo> folders = loadFolders(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loaderRunning = false;
                        Callbacks current = callbacks == null ? null : callbacks.get();
                        if (current != null) {
                            current.bindFolders(folders);
                            current.bindItems(shortcuts);
                        }
                    }
                });
            }
        });
    }

    /**
     * The shortcuts in container: -100 the desktop, else a folder's id.
     */
    private static ArrayList<ShortcutInfo> loadShortcuts(Context context, long container) {
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
        List<String> frozenPackages = PackageHelper.getFrozenPackages();
        Cursor c = context.getContentResolver().query(LauncherSettings.Items.CONTENT_URI, null,
                "container=? AND itemType IN (0, 1, 100) AND intent IS NOT NULL", new String[]{String.valueOf(container)}, "screen, cellY, cellX");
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
                info.rank = c.getLong(c.getColumnIndexOrThrow("rank"));
                info.itemKey = c.getString(c.getColumnIndexOrThrow("buildItem"));
                info.frozen = info.intent.getComponent() != null
                        && frozenPackages.contains(info.intent.getComponent().getPackageName());
                shortcuts.add(info);
            }
        } finally {
            c.close();
        }
        return shortcuts;
    }

    /**
     * The desktop's folders (itemType 2), each with its shortcuts.
     */
    private static ArrayList<FolderInfo> loadFolders(Context context) {
        ArrayList<FolderInfo> folders = new ArrayList<>();
        Cursor c = context.getContentResolver().query(LauncherSettings.Items.CONTENT_URI, null,
                "container=? AND itemType=?", new String[]{"-100", "2"}, "screen, cellY, cellX");
        if (c == null) {
            return folders;
        }
        try {
            while (c.moveToNext()) {
                FolderInfo folder = new FolderInfo();
                folder.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                folder.title = c.getString(c.getColumnIndexOrThrow("title"));
                folder.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
                folder.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                folder.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                folder.rank = c.getLong(c.getColumnIndexOrThrow("rank"));
                folder.contents = loadShortcuts(context, folder.id);
                folders.add(folder);
            }
        } finally {
            c.close();
        }
        return folders;
    }

    /**
     * Takes item out of the store.
     */
    public static void deleteItem(Context context, ItemInfo item) {
        context.getContentResolver().delete(LauncherSettings.Items.CONTENT_URI, "_id=?",
                new String[]{String.valueOf(item.id)});
    }

    /**
     * Takes folder and the shortcuts in it out of the store.
     */
    public static void deleteFolder(Context context, FolderInfo folder) {
        context.getContentResolver().delete(LauncherSettings.Items.CONTENT_URI, "_id=? OR container=?",
                new String[]{String.valueOf(folder.id), String.valueOf(folder.id)});
    }

    /**
     * Stores item at the given place, which it takes.
     */
    public static void updateItemInfo(Context context, ItemInfo item, long container, long screen, int cellX, int cellY,
                                      int spanX, int spanY) {
        item.container = container;
        item.screenId = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        item.spanX = spanX;
        item.spanY = spanY;
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        context.getContentResolver().update(LauncherSettings.Items.CONTENT_URI, values, "_id=?",
                new String[]{String.valueOf(item.id)});
    }

    /**
     * The launcher shows packageName as frozen, or no longer, from now on.
     */
    public void setPackageFrozen(String packageName, boolean frozen) {
        LauncherCore.getInstance().getFreezeController().setFrozen(packageName, frozen);
    }

    /**
     * Whether an item opening intent's activity is on the desktop or in one of its folders.
     */
    public boolean isShortcutOnDesktop(Context context, Intent intent, UserHandleCompat user) {
        Cursor c = context.getContentResolver().query(LauncherSettings.Items.CONTENT_URI, new String[]{"intent"},
                "intent IS NOT NULL", null, null);
        if (c == null || intent == null || intent.getComponent() == null) {
            return false;
        }
        try {
            while (c.moveToNext()) {
                try {
                    if (intent.getComponent().equals(Intent.parseUri(c.getString(0), 0).getComponent())) {
                        return true;
                    }
                } catch (URISyntaxException e) {
                    Logger.error(TAG, "bad intent " + c.getString(0), e);
                }
            }
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * Puts each item on the desktop in the first free cell, on screen 1 or the screens after it,
     * stores and binds it; callback hears on the main thread how many were put. With skipExisting
     * an item whose activity is on the desktop already is left out.
     */
    public void addShortcuts(final Context context, final ArrayList<? extends ItemInfo> items,
                             final ShortcutCallback callback, final boolean skipExisting) {
        new Handler(getWorkerLooper()).post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ShortcutInfo> added = new ArrayList<>();
                for (ItemInfo item : items) {
                    if (skipExisting && isShortcutOnDesktop(context, item.getIntent(), null)) {
                        continue;
                    }
                    ShortcutInfo info = new ShortcutInfo();
                    info.intent = item.getIntent();
                    info.title = item.title;
                    info.itemType = item.itemType;
                    info.itemKey = item.itemKey;
                    info.frozen = item.frozen;
                    if (!findEmptyCell(context, info)) {
                        break;
                    }
                    ContentValues values = new ContentValues();
                    values.put("title", info.title == null ? null : info.title.toString());
                    values.put("intent", info.intent.toUri(0));
                    values.put("container", -100);
                    values.put("screen", info.screenId);
                    values.put("cellX", info.cellX);
                    values.put("cellY", info.cellY);
                    values.put("itemType", info.itemType);
                    values.put("buildItem", info.itemKey);
                    Uri uri = context.getContentResolver().insert(LauncherSettings.Items.CONTENT_URI, values);
                    if (uri == null) {
                        break;
                    }
                    info.id = Long.parseLong(uri.getLastPathSegment());
                    added.add(info);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Callbacks current = callbacks == null ? null : callbacks.get();
                        if (current != null && !added.isEmpty()) {
                            current.bindItems(added);
                        }
                        if (callback != null) {
                            callback.onResult(added.size());
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives info the first free cell of the desktop, from screen 1 on; false when the store
     * cannot be read.
     */
    private static boolean findEmptyCell(Context context, ShortcutInfo info) {
        int columns = context.getResources().getInteger(R.integer.grid_columns);
        int rows = context.getResources().getInteger(R.integer.grid_rows);
        // A screen without items has a free cell, so this ends.
        for (long screen = 1; ; screen++) {
            boolean[] occupied = new boolean[columns * rows];
            Cursor c = context.getContentResolver().query(LauncherSettings.Items.CONTENT_URI,
                    new String[]{"cellX", "cellY", "spanX", "spanY"}, "container=? AND screen=?",
                    new String[]{"-100", String.valueOf(screen)}, null);
            if (c == null) {
                return false;
            }
            try {
                while (c.moveToNext()) {
                    for (int x = c.getInt(0); x < c.getInt(0) + Math.max(1, c.getInt(2)); x++) {
                        for (int y = c.getInt(1); y < c.getInt(1) + Math.max(1, c.getInt(3)); y++) {
                            if (x >= 0 && x < columns && y >= 0 && y < rows) {
                                occupied[y * columns + x] = true;
                            }
                        }
                    }
                }
            } finally {
                c.close();
            }
            for (int i = 0; i < occupied.length; i++) {
                if (!occupied[i]) {
                    info.screenId = screen;
                    info.cellX = i % columns;
                    info.cellY = i / columns;
                    return true;
                }
            }
        }
    }
}
