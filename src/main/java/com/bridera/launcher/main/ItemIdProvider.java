package com.bridera.launcher.main;

import android.database.Cursor;

import com.bridera.launcher.base.LauncherApplication;

/**
 * Gives ids for new rows of the item store that no stored row and no id given before holds, so
 * an id can be handed on (a folder's id to its contents) before its row is written.
 */
public class ItemIdProvider {

    private long lastId;

    public synchronized long generateNewItemId() {
        Cursor c = LauncherApplication.getContext().getContentResolver().query(LauncherSettings.Items.CONTENT_URI,
                new String[]{"MAX(_id)"}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    lastId = Math.max(lastId, c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        return ++lastId;
    }
}
