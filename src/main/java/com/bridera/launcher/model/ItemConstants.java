package com.bridera.launcher.model;

import android.content.Intent;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.main.FreezeActivity;

/**
 * The launcher's built-in desktop items. The freeze icon is an itemType 100 row whose buildItem is
 * FROZEN_KEY; it opens the freeze page.
 */
public class ItemConstants {

    public static final String FROZEN_KEY = "frozen";
    /**
     * The built-in item the default desktop gets: the freeze icon.
     */
    public static final String CALL_TARGET = FROZEN_KEY;
    /**
     * The type createShortcut makes the freeze icon for; it is the icon's itemType.
     */
    public static final int FREEZE_SHORTCUT_TYPE = 100;

    /**
     * The intent the built-in item key opens, or null for a key that is not one.
     */
    public static Intent buildIntent(String key) {
        if (!FROZEN_KEY.equals(key)) {
            return null;
        }
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(LauncherApplication.getContext(), FreezeActivity.class);
    }

    public static String getTitle(String key) {
        return FROZEN_KEY.equals(key) ? LauncherApplication.getContext().getString(R.string.freeze_list_title) : null;
    }

    /**
     * A new item of the given type, not yet placed: a FreezeShortcut for FREEZE_SHORTCUT_TYPE,
     * null for any other type.
     */
    public static ItemInfo createShortcut(int type) {
        if (type != FREEZE_SHORTCUT_TYPE) {
            return null;
        }
        FreezeShortcut shortcut = new FreezeShortcut();
        shortcut.intent = buildIntent(FROZEN_KEY);
        shortcut.title = getTitle(FROZEN_KEY);
        return shortcut;
    }
}
