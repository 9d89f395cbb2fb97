package com.bridera.launcher.model;

import android.content.Intent;

/**
 * A shortcut on the home screen; its icon comes from the IconCache for its intent.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;

    public ShortcutInfo() {
        itemType = 1;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
