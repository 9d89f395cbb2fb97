/*
 * Declares the launcher's items table as a subclass of AbsCommonTable. Each @Column field pairs a
 * column name with its SQL type, plus any key or default, and the @TableName field names the
 * table. CONTENT_URI addresses that table under CommonProvider's authority.
 */
package com.bridera.launcher.main;

import android.content.Context;
import android.net.Uri;

import com.bridera.launcher.provider.AbsCommonTable;
import com.bridera.launcher.provider.CommonProvider;
import com.bridera.launcher.provider.annotations.Column;
import com.bridera.launcher.provider.annotations.TableName;

/**
 * The launcher's item store: one table in CommonDatabase, reached through CommonProvider.
 */
public class LauncherSettings {

    /**
     * Every item the home screen shows: shortcuts (itemType 0, 1, 100), folders (2) and widgets,
     * with the container (-100 the desktop, else a folder's id), screen and cell they sit in.
     */
    public static class Items extends AbsCommonTable {

        /**
         * The same constant builds CONTENT_URI's path and is returned by getTableName, so changing
         * it renames the table in both places.
         */
        @TableName
        private static final String TABLE_NAME = "items";

        /**
         * Built from the authority followed by "/items".
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + CommonProvider.AUTHORITY + "/" + TABLE_NAME);

        /**
         * The "_id" column is the table's INTEGER PRIMARY KEY.
         */
        @Column(index = "PRIMARY KEY", type = "INTEGER")
        private static final String ID = "_id";
        @Column(type = "TEXT")
        private static final String TITLE = "title";
        @Column(type = "TEXT")
        private static final String INTENT = "intent";
        @Column(type = "INTEGER")
        private static final String CONTAINER = "container";
        @Column(type = "INTEGER")
        private static final String SCREEN = "screen";
        @Column(type = "INTEGER")
        private static final String CELL_X = "cellX";
        @Column(type = "INTEGER")
        private static final String CELL_Y = "cellY";
        /**
         * spanX and spanY default to 1, so a row inserted without them takes a single cell in each
         * direction.
         */
        @Column(type = "INTEGER DEFAULT 1")
        private static final String SPAN_X = "spanX";
        @Column(type = "INTEGER DEFAULT 1")
        private static final String SPAN_Y = "spanY";
        @Column(type = "INTEGER")
        private static final String ITEM_TYPE = "itemType";
        @Column(type = "INTEGER DEFAULT 0")
        private static final String RANK = "rank";
        @Column(type = "TEXT")
        private static final String BUILD_ITEM = "buildItem";
        @Column(type = "TEXT")
        private static final String APP_WIDGET_PROVIDER = "appWidgetProvider";
        /**
         * A row stored without an appWidgetId reads back -1.
         */
        @Column(type = "INTEGER DEFAULT -1")
        private static final String APP_WIDGET_ID = "appWidgetId";
        @Column(type = "INTEGER DEFAULT 0")
        private static final String CUSTOM_APP_WIDGET_EXPANDED = "customAppWidgetExpanded";

        /**
         * The context is passed straight on to AbsCommonTable.
         */
        public Items(Context context) {
            super(context);
        }

        @Override
        public String getTableName() {
            // This returns the @TableName constant, which is the value CONTENT_URI also uses.
            return TABLE_NAME;
        }
    }
}
