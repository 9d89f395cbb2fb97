package com.bridera.launcher.model;

import android.content.ComponentName;
import android.content.Intent;

import com.bridera.launcher.compat.UserHandleCompat;

/**
 * A shortcut on the home screen; its icon comes from the IconCache for its intent.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    /**
     * The profile whose app the shortcut opens.
     */
    public UserHandleCompat user = UserHandleCompat.myUserHandle();
    /**
     * 100 while the app is not installed yet, so it has no app details to show.
     */
    public int status;

    public ShortcutInfo() {
        itemType = 1;
    }

    /**
     * A shortcut that opens app, with its title and frozen state.
     */
    public ShortcutInfo(AppInfo app) {
        itemType = 0;
        intent = new Intent(app.getIntent());
        title = app.title;
        frozen = app.frozen;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /**
     * The activity the shortcut starts, or null.
     */
    public ComponentName getTargetComponent() {
        return intent == null ? null : intent.getComponent();
    }
}
