package com.bridera.launcher.data;

import android.content.Context;

import com.bridera.launcher.compat.LauncherActivityInfoCompat;
import com.bridera.launcher.compat.LauncherAppsCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the launcher activities of a package in a profile.
 */
public class ItemQuery {

    private static ItemQuery sInstance;
    private final Context context;

    private ItemQuery(Context context) {
        this.context = context;
    }

    public static synchronized ItemQuery getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ItemQuery(context.getApplicationContext());
        }
        return sInstance;
    }

    public List<LauncherItem> queryByPackage(String packageName, FolderDefaults profile) {
        List<LauncherItem> items = new ArrayList<>();
        for (LauncherActivityInfoCompat info : LauncherAppsCompat.getInstance(context)
                .getActivityList(packageName, profile.user)) {
            items.add(new LauncherItem(info.getComponentName()));
        }
        return items;
    }
}
