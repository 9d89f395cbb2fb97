package com.bridera.launcher.model;

import android.content.Intent;

/**
 * Base of every item the launcher shows in a cell: apps, shortcuts, contacts and the add button.
 */
public class ItemInfo {
    public long id = -1;
    /**
     * 0 app, 1 shortcut, 2 folder, 100 built-in entry such as the freeze icon.
     */
    public int itemType;
    /**
     * -100 the desktop; otherwise the id of the folder holding the item.
     */
    public long container = -100;
    public long screenId;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;
    /**
     * The stored row's intent, as its URI (Intent.toUri(0)).
     */
    public String intentUri;
    /**
     * The item's package is frozen (disabled).
     */
    public boolean frozen;
    /**
     * Order among the items of a folder.
     */
    public long rank;
    /**
     * Which built-in entry an itemType 100 item is (the store's buildItem column), e.g.
     * ItemConstants.FROZEN_KEY.
     */
    public String itemKey;

    /**
     * The intent that opens the item, or null for an item that opens nothing.
     */
    public Intent getIntent() {
        return null;
    }
}
