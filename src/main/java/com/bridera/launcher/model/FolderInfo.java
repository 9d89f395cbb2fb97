package com.bridera.launcher.model;

import java.util.ArrayList;

/**
 * A folder on the desktop (itemType 2); its shortcuts are the store's items whose container is
 * its id, in rank order.
 */
public class FolderInfo extends ItemInfo {
    public ArrayList<ShortcutInfo> contents = new ArrayList<>();

    public FolderInfo() {
        itemType = 2;
    }

    /**
     * Takes info's place and title; contents are kept.
     */
    public void copyFrom(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screenId = info.screenId;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        rank = info.rank;
        title = info.title;
    }

    public void remove(ShortcutInfo item) {
        contents.remove(item);
    }
}
