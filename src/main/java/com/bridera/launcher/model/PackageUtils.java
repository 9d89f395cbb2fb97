package com.bridera.launcher.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bridera.launcher.data.FolderDefaults;

/**
 * Package lookups in a profile.
 */
public class PackageUtils {

    /**
     * Whether packageName is installed for profile (the launcher serves its own profile only).
     * A frozen (disabled) package still counts as installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName, FolderDefaults profile) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
