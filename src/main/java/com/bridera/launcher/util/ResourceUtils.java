package com.bridera.launcher.util;

import com.bridera.launcher.base.LauncherApplication;

/**
 * The app's resources, for code that has no context at hand.
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return LauncherApplication.getContext().getString(resId);
    }
}
