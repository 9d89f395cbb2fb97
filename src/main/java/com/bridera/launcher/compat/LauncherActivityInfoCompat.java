/*
 * Wraps an ActivityInfo. The constructor is package-private, so only the compat package creates
 * these. getComponentName builds a new ComponentName from the package and activity names on each
 * call.
 */
package com.bridera.launcher.compat;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

/**
 * A launcher activity of an installed app.
 */
public class LauncherActivityInfoCompat {

    private final ActivityInfo activityInfo;

    LauncherActivityInfoCompat(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public ComponentName getComponentName() {
        return new ComponentName(activityInfo.packageName, activityInfo.name);
    }
}
