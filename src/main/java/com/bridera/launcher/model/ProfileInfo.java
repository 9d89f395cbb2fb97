package com.bridera.launcher.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.bridera.launcher.R;
import com.bridera.launcher.settings.SettingsKeys;

/**
 * The desktop grid: how many columns and rows of cells each page has; and how its icons look:
 * icon size (dp) and the title's text settings.
 */
public class ProfileInfo {
    public int numColumns;
    public int rowCount;
    public int iconSize;
    public TextSettings textSettings = new TextSettings();

    /**
     * The icon title: typeface style (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC), size (sp),
     * ARGB colour, shadow, no title at all, one line only, and padding around it (dp).
     */
    public static class TextSettings {
        public int fontType;
        public int fontSize;
        public int fontColor;
        public boolean fontShadow;
        public boolean noText;
        public boolean textSingleLine;
        public int leftRightPadding;
        public int topBottomPadding;
    }

    /**
     * The resources' values (R.integer.grid_columns, grid_rows, R.dimen.grid_icon_size,
     * grid_icon_text_size), each replaced by the desktop settings stored in "CustomSettings"
     * (SettingsEditor).
     */
    public void load(Context context) {
        Resources res = context.getResources();
        SharedPreferences prefs = context.getSharedPreferences("CustomSettings", Context.MODE_PRIVATE);
        numColumns = prefs.getInt(SettingsKeys.numberOfColumnsKey, res.getInteger(R.integer.grid_columns));
        rowCount = prefs.getInt(SettingsKeys.numberOfRowsKey, res.getInteger(R.integer.grid_rows));
        iconSize = prefs.getInt(SettingsKeys.iconSizeDpKey,
                Math.round(res.getDimension(R.dimen.grid_icon_size) / res.getDisplayMetrics().density));
        textSettings.fontType = prefs.getInt(SettingsKeys.fontTypeKey, 0);
        textSettings.fontSize = prefs.getInt(SettingsKeys.fontSizeKey,
                Math.round(res.getDimension(R.dimen.grid_icon_text_size) / res.getDisplayMetrics().scaledDensity));
        textSettings.fontColor = prefs.getInt(SettingsKeys.fontColorKey, 0xFFFFFFFF);
        textSettings.fontShadow = prefs.getBoolean(SettingsKeys.fontShadowKey, false);
        textSettings.noText = !prefs.getBoolean(SettingsKeys.showIconTitleKey, true);
        textSettings.textSingleLine = prefs.getBoolean(SettingsKeys.titleTextSingleLineKey, true);
        textSettings.leftRightPadding = prefs.getInt(SettingsKeys.paddingLeftRightKey, 0);
        // The top and bottom padding is stored under "padding_top_right".
        textSettings.topBottomPadding = prefs.getInt(SettingsKeys.paddingTopRightKey, 0);
    }
}
