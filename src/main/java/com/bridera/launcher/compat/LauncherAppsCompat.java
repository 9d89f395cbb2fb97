package com.bridera.launcher.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up launcher activities (MAIN/LAUNCHER) through the PackageManager. Only the user's own
 * profile is served.
 */
public class LauncherAppsCompat {

    private static LauncherAppsCompat sInstance;
    private final PackageManager packageManager;

    private LauncherAppsCompat(Context context) {
        packageManager = context.getPackageManager();
    }

    public static synchronized LauncherAppsCompat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherAppsCompat(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The launcher activities of packageName, in PackageManager order; all packages when it is
     * null.
     */
    public List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandleCompat user) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<LauncherActivityInfoCompat> list = new ArrayList<>();
        for (ResolveInfo ri : packageManager.queryIntentActivities(intent, 0)) {
            list.add(new LauncherActivityInfoCompat(ri.activityInfo));
        }
        return list;
    }
}
