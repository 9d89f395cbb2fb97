package com.bridera.launcher.model;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A launchable activity of an installed app.
 */
public class AppInfo extends ItemInfo {
    public ComponentName componentName;
    public Bitmap icon;
    /**
     * The words of the title a search matched, '#'-joined (AppSearchManager).
     */
    public String label;
    private Intent intent;

    public AppInfo(ComponentName componentName, CharSequence title, Bitmap icon) {
        this.componentName = componentName;
        this.title = title;
        this.icon = icon;
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public AppInfo(AppInfo info) {
        id = info.id;
        itemType = info.itemType;
        cellX = info.cellX;
        cellY = info.cellY;
        title = info.title;
        componentName = info.componentName;
        icon = info.icon;
        frozen = info.frozen;
        intent = new Intent(info.intent);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    public static final int STATE_NORMAL = 0;
    /**
     * Shows the selected badge on its all-apps cell.
     */
    public static final int STATE_SELECTED = 1;

    /**
     * Picked in a list of apps; its icon is drawn darkened.
     */
    public boolean selected;
    public int state = STATE_NORMAL;
}
