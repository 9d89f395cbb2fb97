/*
 * Reads the desktop's folders, shortcuts and left-screen widgets from LauncherSettings.Items
 * through the content resolver, and writes changes back. startLoader queries on the shared worker
 * thread and then posts to the main thread. There it replaces the cached items and widgets lists
 * and calls Callbacks in the order widgets, folders, shortcuts. addShortcuts, removeShortcut and
 * removePackage also do their store work on the worker and then post BitmapCompressor.refresh to
 * the main thread. The static writers (updateItemInfo, addWidgetToDatabase, deleteItem,
 * deleteFolder) run on the caller's thread. Container -100 marks the desktop, and screen 0 holds
 * the left screen's widgets.
 */
package com.bridera.launcher.main;

import android.content.ContentResolver;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bridera.launcher.model.FreezeShortcut;
import com.bridera.launcher.model.ItemConstants;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.ProfileInfo;
import com.bridera.launcher.R;
import com.bridera.launcher.compat.UserHandleCompat;
import com.bridera.launcher.helper.PackageHelper;
import com.bridera.launcher.model.FolderInfo;
import com.bridera.launcher.model.ShortcutInfo;
import com.bridera.launcher.util.BitmapCompressor;
import com.bridera.launcher.leftscreen.CustomWidgetManager;
import com.bridera.launcher.leftscreen.RecentAppItem;
import com.bridera.launcher.leftscreen.RecentPeopleItem;
import com.bridera.launcher.model.AppLabelComparator;
import com.bridera.launcher.ui.widget.AppWidgetInfo;
import com.bridera.launcher.ui.widget.WidgetProviderInfo;
import com.bridera.support.util.Logger;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Collections;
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
         * The left screen's widgets (getWidgets), before the shortcuts; called on the main thread.
         */
        void bindAppWidgets(ArrayList<AppWidgetInfo> widgets);

        /**
         * The desktop's folders with their contents; called on the main thread before bindItems.
         */
        void bindFolders(ArrayList<FolderInfo> folders);
    }

    /**
     * Told on the main thread how many of the shortcuts given to addShortcuts were put on the
     * desktop (0: none).
     */
    public interface ShortcutCallback {
        void onResult(int result);
    }

    /**
     * Started once and shared by every worker Handler made in this class, so their tasks run one
     * at a time on the same thread.
     */
    private static HandlerThread sWorkerThread;

    /**
     * Volatile because startLoader sets it on the caller's thread, the main thread clears it, and
     * any thread may read it.
     */
    private volatile boolean loaderRunning;
    /**
     * Held weakly so the model does not keep the home screen alive; if the referent is collected,
     * a finished load binds nothing.
     */
    private WeakReference<Callbacks> callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both lists are refilled in place with clear and addAll, so references handed out by
     * getWidgets and getItems see each new load.
     */
    private final ArrayList<AppWidgetInfo> widgets = new ArrayList<>();
    private final ArrayList<ItemInfo> items = new ArrayList<>();

    /**
     * Synchronized so concurrent first callers cannot start two threads; HandlerThread.getLooper
     * waits until the new thread's looper is ready.
     */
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
        // Set before posting, so isLoaderRunning is already true when this method returns.
        loaderRunning = true;
        new Handler(getWorkerLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Reads desktop shortcuts (container -100); loadFolders then runs one more
                // shortcut query per folder, all on the worker thread.
                final ArrayList<ShortcutInfo> shortcuts = loadShortcuts(context, -100);
                final ArrayList<FolderInfo> folders = loadFolders(context);
                final ArrayList<AppWidgetInfo> loadedWidgets = loadWidgets(context);
                // Runs on the worker thread, over the freshly loaded widgets, before any list
                // reaches the main thread.
                CustomWidgetManager.getInstance().sortAndRelayout(context, loadedWidgets);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before binding, so the callbacks already see the load as
                        // finished.
                        loaderRunning = false;
                        widgets.clear();
                        widgets.addAll(loadedWidgets);
                        items.clear();
                        items.addAll(folders);
                        items.addAll(shortcuts);
                        // The callbacks are read when the results arrive, not when the load
                        // starts, so a setCallbacks call made during the load decides who is
                        // bound.
                        Callbacks current = callbacks == null ? null : callbacks.get();
                        if (current != null) {
                            // The model's own widgets list is passed, while folders and shortcuts
                            // go as the freshly loaded lists.
                            current.bindAppWidgets(widgets);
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
        // Fetched once per call and checked against every row.
        List<String> frozenPackages = PackageHelper.getFrozenPackages();
        // Reading order comes from sorting by screen, then cellY, then cellX; rows without an
        // intent or of other types are left out.
        Cursor c = context.getContentResolver().query(LauncherSettings.Items.CONTENT_URI, null,
                "container=? AND itemType IN (0, 1, 100) AND intent IS NOT NULL", new String[]{String.valueOf(container)}, "screen, cellY, cellX");
        // A null cursor gives an empty list, not an error.
        if (c == null) {
            return shortcuts;
        }
        try {
            while (c.moveToNext()) {
                ShortcutInfo info = new ShortcutInfo();
                try {
                    // A row whose intent cannot be parsed is logged and skipped; it stays in the
                    // store.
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
                // Only an intent with an explicit component can be frozen; an implicit intent is
                // never marked frozen.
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
        // Only folders on the desktop itself are read, so a folder inside another container is not
        // loaded.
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
                // Runs a nested query while this cursor is still open, using the folder's id as
                // the container.
                folder.contents = loadShortcuts(context, folder.id);
                folders.add(folder);
            }
        } finally {
            c.close();
        }
        return folders;
    }

    /**
     * Takes folder and the shortcuts in it out of the store.
     */
    public static void deleteFolder(Context context, FolderInfo folder) {
        // One statement removes the folder row and its contents: for a folder with id 7 it deletes
        // rows where _id=7 or container=7.
        context.getContentResolver().delete(LauncherSettings.Items.CONTENT_URI, "_id=? OR container=?",
                new String[]{String.valueOf(folder.id), String.valueOf(folder.id)});
    }

    /**
     * The launcher shows packageName as frozen, or no longer, from now on.
     */
    public void setPackageFrozen(String packageName, boolean frozen) {
        // The frozen-state controller is updated first, and then the all-apps view of the current
        // launcher, if one exists.
        LauncherCore.getInstance().getFreezeController().setFrozen(packageName, frozen);
        Launcher launcher = LauncherCore.getCurrentLauncher();
        if (launcher != null) {
            launcher.getAppsView().setPackageFrozen(packageName, frozen);
        }
    }

    /**
     * Whether an item opening intent's activity is on the desktop or in one of its folders.
     */
    public boolean isShortcutOnDesktop(Context context, Intent intent, UserHandleCompat user) {
        // Scans rows in every container, so shortcuts inside folders count too.
        Cursor c = context.getContentResolver().query(LauncherSettings.Items.CONTENT_URI, new String[]{"intent"},
                "intent IS NOT NULL", null, null);
        // A null intent or an intent without a component returns false.
        if (c == null || intent == null || intent.getComponent() == null) {
            return false;
        }
        try {
            while (c.moveToNext()) {
                try {
                    // Only the ComponentName is compared; two intents with the same component but
                    // different actions or extras match.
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
     * Puts each shortcut in the first free cell of the desktop's screens in ascending order (a new
     * screen after the last one when all are full), stores it and shows the desktop anew. With
     * unique, a shortcut whose intent is on the desktop already is left out.
     */
    public void addShortcuts(final Context context, final ArrayList<? extends ItemInfo> shortcuts,
                             final ShortcutCallback callback, final boolean unique) {
        new Handler(getWorkerLooper()).post(new Runnable() {
            @Override
            public void run() {
                int added = 0;
                ContentResolver cr = context.getContentResolver();
                for (ItemInfo info : shortcuts) {
                    // The toUri(0) string is both the stored value and the key for the uniqueness
                    // check, so the match is an exact string match.
                    String intent = info.getIntent().toUri(0);
                    // Only desktop rows (container -100) are counted, so the same intent inside a
                    // folder does not block the add.
                    if (unique && countDesktopItems(cr, "intent=?", intent) > 0) {
                        continue;
                    }
                    // Placement runs after the previous shortcut's insert, so each shortcut sees
                    // the cells taken by the ones before it in the list.
                    placeOnDesktop(cr, info);
                    ContentValues values = new ContentValues();
                    values.put("title", info.title == null ? null : info.title.toString());
                    values.put("intent", intent);
                    values.put("container", -100);
                    values.put("screen", info.screenId);
                    values.put("cellX", info.cellX);
                    values.put("cellY", info.cellY);
                    values.put("itemType", info.itemType);
                    // A FreezeShortcut is tagged with FROZEN_KEY in buildItem, which loadShortcuts
                    // reads back as itemKey.
                    if (info instanceof FreezeShortcut) {
                        values.put("buildItem", ItemConstants.FROZEN_KEY);
                    }
                    // A failed insert (null uri) is not counted in the result.
                    if (cr.insert(LauncherSettings.Items.CONTENT_URI, values) != null) {
                        added++;
                    }
                }
                final int result = added;
                // The count is delivered on the main thread, after BitmapCompressor.refresh.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapCompressor.refresh();
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes shortcut (its type and intent) off the desktop and shows the desktop anew.
     */
    public void removeShortcut(final Context context, final ItemInfo shortcut) {
        new Handler(getWorkerLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Removes every desktop row with the same type and intent string, duplicates
                // included; folder contents are not touched.
                context.getContentResolver().delete(LauncherSettings.Items.CONTENT_URI, "container=? AND itemType=? AND intent=?",
                        new String[]{"-100", String.valueOf(shortcut.itemType), shortcut.getIntent().toUri(0)});
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapCompressor.refresh();
                    }
                });
            }
        });
    }

    /**
     * Takes the items opening packageName's activities off the desktop, out of its folders (a
     * folder left empty goes too) and out of the store, and shows the desktop anew.
     */
    public void removePackage(final Context context, final String packageName) {
        new Handler(getWorkerLooper()).post(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = context.getContentResolver();
                // Scans every container, so matching shortcuts inside folders are found as well.
                Cursor c = cr.query(LauncherSettings.Items.CONTENT_URI, new String[]{"_id", "intent"}, "intent IS NOT NULL", null, null);
                ArrayList<String> ids = new ArrayList<>();
                // Ids are collected first and deleted after the cursor is closed, so no row is
                // deleted while the query is being read.
                while (c != null && c.moveToNext()) {
                    try {
                        ComponentName cn = Intent.parseUri(c.getString(1), 0).getComponent();
                        if (cn != null && packageName.equals(cn.getPackageName())) {
                            ids.add(c.getString(0));
                        }
                    } catch (URISyntaxException e) {
                        Logger.error(TAG, "bad intent " + c.getString(1), e);
                    }
                }
                if (c != null) {
                    c.close();
                }
                for (String id : ids) {
                    cr.delete(LauncherSettings.Items.CONTENT_URI, "_id=?", new String[]{id});
                }
                // Deletes any folder that no row points to, not only those this package emptied.
                // The IS NOT NULL filter matters because in SQL, a NULL in a NOT IN list makes the
                // test never true.
                cr.delete(LauncherSettings.Items.CONTENT_URI,
                        "itemType=2 AND _id NOT IN (SELECT container FROM items WHERE container IS NOT NULL)", null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapCompressor.refresh();
                    }
                });
            }
        });
    }

    /**
     * The selection must hold exactly one '?', which arg fills after the fixed container '-100'.
     */
    private static int countDesktopItems(ContentResolver cr, String selection, String arg) {
        Cursor c = cr.query(LauncherSettings.Items.CONTENT_URI, new String[]{"_id"}, "container=? AND " + selection,
                new String[]{"-100", arg}, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Sets info's screen and cell to the first cell no desktop item covers, on the grid of
     * LauncherCore's ProfileInfo.
     */
    private static void placeOnDesktop(ContentResolver cr, ItemInfo info) {
        // Uses the current launcher's grid, or freshly loaded settings if no launcher is created.
        ProfileInfo grid = LauncherCore.getInstance().getProfileInfo();
        TreeMap<Long, boolean[][]> screens = new TreeMap<>();
        // Screen 1 is seeded, so an empty desktop gives screen 1, cell (0,0). Grids are indexed
        // [x][y].
        screens.put(1L, new boolean[grid.numColumns][grid.rowCount]);
        Cursor c = cr.query(LauncherSettings.Items.CONTENT_URI, new String[]{"screen", "cellX", "cellY", "spanX", "spanY"},
                "container=?", new String[]{"-100"}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    boolean[][] used = screens.get(c.getLong(0));
                    if (used == null) {
                        used = new boolean[grid.numColumns][grid.rowCount];
                        screens.put(c.getLong(0), used);
                    }
                    // The covered cells are clipped to the grid: on 4 columns, an item at cellX 3
                    // with spanX 2 marks only x=3, and negative cells are skipped.
                    for (int x = c.getInt(1); x < c.getInt(1) + c.getInt(3) && x < grid.numColumns; x++) {
                        for (int y = c.getInt(2); y < c.getInt(2) + c.getInt(4) && y < grid.rowCount; y++) {
                            if (x >= 0 && y >= 0) {
                                used[x][y] = true;
                            }
                        }
                    }
                }
            } finally {
                c.close();
            }
        }
        // TreeMap walks screen ids in ascending order; within a screen, the search goes row by
        // row, left to right.
        for (Map.Entry<Long, boolean[][]> screen : screens.entrySet()) {
            for (int y = 0; y < grid.rowCount; y++) {
                for (int x = 0; x < grid.numColumns; x++) {
                    if (!screen.getValue()[x][y]) {
                        info.screenId = screen.getKey();
                        info.cellX = x;
                        info.cellY = y;
                        return;
                    }
                }
            }
        }
        // When every cell is taken, a new screen is used: with screens 1 and 2 full, the item goes
        // to screen 3 at (0,0).
        info.screenId = screens.lastKey() + 1;
        info.cellX = 0;
        info.cellY = 0;
    }

    /**
     * Sets outXY to the first cell, row by row, from which spanX by spanY cells of the desktop's
     * columns (LauncherCore's ProfileInfo) hold none of the desktop items (container -100) in
     * occupied; below the rows in use there is always one.
     */
    public static void findVacantCell(ArrayList<ItemInfo> occupied, int[] outXY, int spanX, int spanY) {
        // Only the column count bounds the search; rows are unbounded, and screenId is not
        // compared, so desktop items on any screen count as occupying.
        int columns = LauncherCore.getInstance().getProfileInfo().numColumns;
        for (int y = 0; ; y++) {
            for (int x = 0; x + spanX <= columns; x++) {
                boolean vacant = true;
                for (ItemInfo item : occupied) {
                    // A rectangle overlap test on both axes. Example: an item at (1,0) with span
                    // 2x1 against candidate x=2, y=0, span 1x1: 2<3 and 1<3, 0<1 and 0<1, so the
                    // cell is taken.
                    if (item.container == -100 && x < item.cellX + item.spanX && item.cellX < x + spanX
                            && y < item.cellY + item.spanY && item.cellY < y + spanY) {
                        vacant = false;
                        break;
                    }
                }
                if (vacant) {
                    outXY[0] = x;
                    outXY[1] = y;
                    return;
                }
            }
        }
    }

    /**
     * The desktop's folders and shortcuts, as last loaded; changed on the main thread only.
     */
    public ArrayList<ItemInfo> getItems() {
        return items;
    }

    /**
     * The widgets of the left screen (screen 0), as last loaded; changed on the main thread only.
     */
    public ArrayList<AppWidgetInfo> getWidgets() {
        return widgets;
    }

    /**
     * The system's widget providers, and with includeCards the launcher's own cards, by label.
     */
    public static List<WidgetProviderInfo> getWidgetProviders(Context context, boolean includeCards) {
        // The cards are added before the system providers, but the order mostly comes from the
        // label sort; Collections.sort is stable, so equal labels keep this order.
        List<WidgetProviderInfo> providers = new ArrayList<>();
        if (includeCards) {
            providers.add(new WidgetProviderInfo(context, new RecentPeopleItem()));
            providers.add(new WidgetProviderInfo(context, new RecentAppItem()));
        }
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            providers.add(WidgetProviderInfo.fromProviderInfo(info));
        }
        Collections.sort(providers, new AppLabelComparator(context));
        return providers;
    }

    /**
     * Moves item to the given place and stores it there.
     */
    public static void updateItemInfo(Context context, ItemInfo item, long container, long screenId, int cellX,
                                      int cellY, int spanX, int spanY) {
        // The in-memory fields change before the store write, and the write runs on the caller's
        // thread.
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        item.spanX = spanX;
        item.spanY = spanY;
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        // The row is matched by item.id alone.
        context.getContentResolver().update(LauncherSettings.Items.CONTENT_URI, values, "_id=?",
                new String[]{Long.toString(item.id)});
    }

    /**
     * Stores a new widget and gives it its id.
     */
    static void addWidgetToDatabase(Context context, AppWidgetInfo info) {
        ContentValues values = new ContentValues();
        values.put("itemType", info.itemType);
        values.put("container", info.container);
        values.put("screen", info.screenId);
        values.put("cellX", info.cellX);
        values.put("cellY", info.cellY);
        values.put("spanX", info.spanX);
        values.put("spanY", info.spanY);
        // componentName must be set, since flattenToString is called on it.
        values.put("appWidgetProvider", info.componentName.flattenToString());
        values.put("appWidgetId", info.appWidgetId);
        Uri uri = context.getContentResolver().insert(LauncherSettings.Items.CONTENT_URI, values);
        // The new row's id is taken from the uri returned by the insert.
        info.id = ContentUris.parseId(uri);
    }

    public static void deleteItem(Context context, ItemInfo item) {
        // Removes only that row; if the item is a folder, its contents stay (deleteFolder removes
        // both).
        context.getContentResolver().delete(LauncherSettings.Items.CONTENT_URI, "_id=?",
                new String[]{Long.toString(item.id)});
    }

    /**
     * The widgets of the left screen: system widgets (itemType 4) and the launcher's cards (5).
     */
    private static ArrayList<AppWidgetInfo> loadWidgets(Context context) {
        ArrayList<AppWidgetInfo> loaded = new ArrayList<>();
        // Only screen 0 of the desktop container is read, ordered top to bottom by cellY.
        Cursor c = context.getContentResolver().query(LauncherSettings.Items.CONTENT_URI, null,
                "container=? AND screen=? AND itemType IN (4, 5)", new String[]{"-100", "0"}, "cellY");
        if (c == null) {
            return loaded;
        }
        try {
            while (c.moveToNext()) {
                AppWidgetInfo info = new AppWidgetInfo();
                info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                info.itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                info.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
                info.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                info.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                info.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
                info.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
                info.appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
                // Only a stored 1 counts as expanded.
                info.expanded = c.getInt(c.getColumnIndexOrThrow("customAppWidgetExpanded")) == 1;
                String provider = c.getString(c.getColumnIndexOrThrow("appWidgetProvider"));
                // A missing or malformed provider string leaves componentName null, so the widget
                // is logged and skipped but stays in the store.
                info.componentName = provider == null ? null : ComponentName.unflattenFromString(provider);
                if (info.componentName == null) {
                    Logger.warn(TAG, "widget " + info.id + " without provider");
                    continue;
                }
                loaded.add(info);
            }
        } finally {
            c.close();
        }
        return loaded;
    }
}
