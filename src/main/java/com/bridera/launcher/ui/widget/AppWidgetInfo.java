package com.bridera.launcher.ui.widget;

import android.appwidget.AppWidgetManager;

import com.bridera.launcher.model.ItemInfo;

/**
 * A widget on the home screen: a system app widget bound to appWidgetId (itemType 4), or one of
 * the launcher's own cards (itemType 5), stored with appWidgetId -100.
 */
public class AppWidgetInfo extends ItemInfo {
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public boolean isCustomWidget() {
        return itemType == 5;
    }

    public boolean hasValidWidgetId() {
        return appWidgetId > AppWidgetManager.INVALID_APPWIDGET_ID;
    }
}
