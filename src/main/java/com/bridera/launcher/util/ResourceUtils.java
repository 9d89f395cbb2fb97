/*
 * Each call fetches the application context from LauncherApplication and reads the resource by id
 * from it.
 */
package com.bridera.launcher.util;

import android.graphics.drawable.Drawable;

import com.bridera.launcher.base.LauncherApplication;

/**
 * The app's resources, for code that has no context at hand.
 */
public class ResourceUtils {

    public static String getString(int id) {
        return LauncherApplication.getContext().getResources().getString(id);
    }

    public static Drawable getDrawable(int id) {
        // The one-argument getDrawable and getColor resolve without a theme.
        return LauncherApplication.getContext().getResources().getDrawable(id);
    }

    public static int getColor(int id) {
        return LauncherApplication.getContext().getResources().getColor(id);
    }
}
