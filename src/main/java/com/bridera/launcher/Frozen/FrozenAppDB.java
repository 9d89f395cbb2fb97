/*
 * Table of frozen apps stored through AbsCommonTable, with rows holding title, package, launch
 * class, freeze time and a state. Rows are located by package name for update, delete and lookup,
 * and lists come back newest freeze first. The component, count and isPackageFrozen queries read
 * only rows in the frozen state (0). A synchronized getInstance shares one instance.
 */
package com.bridera.launcher.Frozen;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bridera.launcher.provider.AbsCommonTable;
import com.bridera.launcher.provider.annotations.Column;
import com.bridera.launcher.provider.annotations.TableName;
import com.bridera.support.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FrozenAppDB extends AbsCommonTable {

    @TableName
    private static final String TABLE_NAME = "frozen";
    @Column(index = "PRIMARY KEY", type = "INTEGER")
    private static final String ID = "_id";
    @Column(type = "TEXT")
    private static final String TITLE = "title";
    @Column(type = "TEXT")
    private static final String PKG_NAME = "package_name";

    @Column(type = "TEXT")
    private static final String LAUNCH_CLASS_NAME = "launch_class_name";

    @Column(type = "TEXT")
    private static final String FROZEN_TIME = "frozen_time";

    /**
     * State values stored in the state column, which defaults to 0. STATE_ALL is never stored; it
     * only tells getFrozenApps to skip the state filter.
     */
    public static final int STATE_ALL = -1;
    public static final int STATE_FROZEN = 0;
    public static final int STATE_TMP_UNFROZEN = 1;
    public static final int STATE_MODE_UNFROZEN = 2;
    
    @Column(type = "INTEGER DEFAULT 0")
    private static final String STATE = "state";

    private static FrozenAppDB mInstance;


    public FrozenAppDB(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }



    /**
     * The first caller's context is kept; contexts passed later are ignored once the instance
     * exists.
     */
    public static synchronized FrozenAppDB getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FrozenAppDB(context);
        }
        return mInstance;
    }

    /**
     * Used only by insert, so frozen_time is set once, at insert time, from
     * System.currentTimeMillis, and it is read back with getLong. A null info yields null values.
     */
    private ContentValues getContentValues(FrozenAppInfo info) {
        if (info == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(TITLE, info.title);
        values.put(PKG_NAME, info.packageName);
        values.put(LAUNCH_CLASS_NAME, info.launchClassName);
        values.put(FROZEN_TIME, System.currentTimeMillis());
        values.put(STATE,info.state);
        return values;
    }

    public boolean insert(FrozenAppInfo info) {
        return insert(getContentValues(info)) != null;

    }

    /**
     * Removes every row with this package name and reports whether any were removed.
     * String.valueOf turns a null package name into the text null instead of a null argument.
     */
    public boolean delete(FrozenAppInfo info) {
        String selection = PKG_NAME + "=?";
        Logger.log("devtest", "delete selection:" + selection);
        return delete(selection, new String[]{String.valueOf(info.packageName)}) > 0;
    }

    /**
     * Leaves frozen_time unchanged, so an updated row keeps its place in the newest-first
     * ordering. Returns true when at least one row with the package matched.
     */
    public boolean update(FrozenAppInfo info) {
        ContentValues values = new ContentValues();
        values.put(TITLE, info.title);
        values.put(PKG_NAME, info.packageName);
        values.put(LAUNCH_CLASS_NAME, info.launchClassName);
        values.put(STATE,info.state);
        String selection = PKG_NAME + "=?";
        return update(values, selection, new String[]{String.valueOf(info.packageName)}) > 0;
    }

    /**
     * If a package has several rows, the one with the latest frozen_time is returned. Returns null
     * when the query yields no cursor or no row. Cursor indexes 0 to 4 follow the projection
     * order.
     */
    public FrozenAppInfo getFrozenAppInfo(String pkg) {
        String[] projection = { TITLE, PKG_NAME, LAUNCH_CLASS_NAME, FROZEN_TIME, STATE};
        Cursor cursor = null;
        FrozenAppInfo info = null;
        try {
            String selection = PKG_NAME + "=?";
            String sortOrder = FROZEN_TIME + " DESC";
            cursor = query(projection, selection, new String[]{String.valueOf(pkg)}, sortOrder);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                info = new FrozenAppInfo();
                info.title = cursor.getString(0);
                info.packageName = cursor.getString(1);
                info.launchClassName = cursor.getString(2);
                info.frozenTime = cursor.getLong(3);
                info.state = cursor.getInt(4);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    public List<ComponentName> getFrozenAppComponentNames() {
        String[] projection = { PKG_NAME, LAUNCH_CLASS_NAME};
        Cursor cursor = null;
        ArrayList<ComponentName> list = new ArrayList<>();
        try {
        	String sortOrder = FROZEN_TIME + " DESC";
        	// The state constant is an int concatenated into the SQL, so no selection arguments
        	// are needed.
        	String selection = STATE + "=" + STATE_FROZEN;
            cursor = query(projection, selection, null, sortOrder);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(0);
                String launchClass = cursor.getString(1);
                // A row with no launch class gets the placeholder class FROZEN_EMPTY_ACTIVITY, and
                // a row with no package is skipped. Example: rows (p, null) and (null, c) give one
                // ComponentName, p/FROZEN_EMPTY_ACTIVITY.
                String realLaunchClass = launchClass == null ? "FROZEN_EMPTY_ACTIVITY" : launchClass;
                if (packageName != null) {
                    list.add(new ComponentName(packageName, realLaunchClass));                    
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<FrozenAppInfo> getFrozenApps(int state) {
        String[] projection = { TITLE, PKG_NAME, LAUNCH_CLASS_NAME, FROZEN_TIME, STATE};
        Cursor cursor = null;
        ArrayList<FrozenAppInfo> list = new ArrayList<>();
        try {
        	String selection = null;
        	String sortOrder = FROZEN_TIME + " DESC";
        	// With STATE_ALL the selection stays null and all rows are returned, whatever their
        	// state.
        	if(state!=STATE_ALL) {
        		 selection = STATE + "=" +state;
        	}        	
            cursor = query(projection, selection, null, sortOrder);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                FrozenAppInfo info = new FrozenAppInfo();
                info.title = cursor.getString(0);
                info.packageName = cursor.getString(1);
                info.launchClassName = cursor.getString(2);
                info.frozenTime = cursor.getLong(3);
                info.state = cursor.getInt(4);
                list.add(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    public int getFrozenAppCount() {
        String[] projection = { TITLE};
        Cursor cursor = null;
        String selection = STATE + "=" +STATE_FROZEN;
        try {
            cursor = query(projection, selection, null, null);
            if (cursor == null) {
                return 0;
            }
            // The count is taken before finally closes the cursor, so the returned value stays
            // valid.
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean isPackageFrozen(String packageName) {
        String[] projection = {PKG_NAME};
        Cursor cursor = null;
        try {
            // A package whose rows all have state 1 or 2 counts as not frozen here.
            String selection = PKG_NAME + "=? AND " +STATE +"="+STATE_FROZEN;
            cursor = query(projection, selection, new String[]{String.valueOf(packageName)}, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
