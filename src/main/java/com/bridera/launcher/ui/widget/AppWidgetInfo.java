package com.bridera.launcher.ui.widget;

import android.content.ComponentName;

import com.bridera.launcher.model.ItemInfo;

/**
 * A widget on the left screen: a system app widget (itemType 4) or one of the launcher's own cards
 * (itemType 5), whose componentName is the card's class in this package.
 */
public class AppWidgetInfo extends ItemInfo {
    public ComponentName componentName;
    /**
     * The id the app-widget host gave the widget; -1 or less for a card, which has none.
     */
    public int appWidgetId = -1;
    /**
     * A card shows all its rows (kept as customAppWidgetExpanded in the item store).
     */
    public boolean expanded;

    /**
     * The launcher's own cards have fixed sizes; system widgets are sized by their provider.
     */
    public boolean isFixedSize() {
        return itemType == 5;
    }

    public boolean hasAppWidgetId() {
        return appWidgetId > 0;
    }
}
