/*
 * Builds AppInfo lists of launcher activities. getAllApps asks the PackageManager for
 * MAIN/LAUNCHER activities, skips this app's own package, takes labels from the PackageManager and
 * icons from the LauncherCore IconCache, and marks each app frozen. load() runs getAllApps and
 * then removes the chosen apps, so both methods need LauncherCore's singletons to be ready.
 */
package com.bridera.launcher.allapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bridera.launcher.main.FreezeController;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.model.IconCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the launchable apps (MAIN/LAUNCHER activities) from the PackageManager, frozen (disabled)
 * ones included, except this launcher itself.
 */
public class AppListLoader {

    private final Context context;
    private final List<AppInfo> chosen;

    /**
     * chosen: apps already picked, left out by load(); may be null.
     */
    public AppListLoader(Context context, List<AppInfo> chosen) {
        this.context = context;
        this.chosen = chosen;
    }

    public List<AppInfo> getAllApps() {
        PackageManager pm = context.getPackageManager();
        IconCache iconCache = LauncherCore.getInstance().getIconCache();
        FreezeController freezeController = LauncherCore.getInstance().getFreezeController();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        // MATCH_DISABLED_COMPONENTS keeps disabled activities in the result, so frozen apps still
        // appear and can be shown as frozen.
        for (ResolveInfo ri : pm.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS)) {
            String packageName = ri.activityInfo.packageName;
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo app = new AppInfo(new ComponentName(packageName, ri.activityInfo.name),
                    ri.loadLabel(pm), iconCache.getIcon(ri.activityInfo));
            // Either condition is enough: the system reports the app disabled, or the
            // FreezeController counts the package as frozen.
            app.frozen = !ri.activityInfo.applicationInfo.enabled || freezeController.isFrozen(packageName);
            apps.add(app);
        }
        return apps;
    }

    /**
     * All apps but the chosen ones (matched by component).
     */
    public List<AppInfo> load() {
        List<AppInfo> apps = getAllApps();
        // A null chosen list skips filtering, and all apps come back.
        if (chosen != null) {
            for (AppInfo app : chosen) {
                // Walking backwards keeps the indexes still to visit valid after a remove, and
                // every match is removed. For example, apps [A, B, A] with A chosen: i=2 removes,
                // i=1 keeps, i=0 removes, which leaves [B].
                for (int i = apps.size() - 1; i >= 0; i--) {
                    if (apps.get(i).componentName.equals(app.componentName)) {
                        apps.remove(i);
                    }
                }
            }
        }
        return apps;
    }
}
