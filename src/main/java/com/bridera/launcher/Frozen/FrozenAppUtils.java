/*
 * Static helpers for the launcher's app-freezing feature. isEmptyActivityIntent tells whether an
 * intent lacks a real launch activity, including the placeholder class name that
 * FrozenManager.importDisabledApps stores. findAppInfo and findComponentName look a package up
 * among launcher items. hasFreezableApps loads the app list and passes it through
 * filterFreezableApps, which drops system apps and packages the white list protects.
 */
package com.bridera.launcher.Frozen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bridera.launcher.allapps.AppListLoader;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.biz.process.WhiteListManager;
import com.bridera.launcher.data.FolderDefaults;
import com.bridera.launcher.data.ItemQuery;
import com.bridera.launcher.data.LauncherItem;
import com.bridera.launcher.model.AppInfo;
import com.bridera.support.app.AppContext;
import com.bridera.support.process.SafePackageManager;

import java.util.ArrayList;
import java.util.List;

public class FrozenAppUtils {

    /**
     * True for a null component, a null or empty class name, or the "FROZEN_EMPTY_ACTIVITY"
     * placeholder; the empty class name also covers records made by
     * FrozenManager.createFrozenAppInfo.
     */
    public static boolean isEmptyActivityIntent(Intent intent) {
        if (intent.getComponent() == null
                || TextUtils.isEmpty(intent.getComponent().getClassName())
                || "FROZEN_EMPTY_ACTIVITY".equals(intent.getComponent().getClassName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first item the query finds for the package under the default folder settings, or
     * null when the package name is null or nothing matches.
     */
    public static LauncherItem findAppInfo(String packageName) {
        LauncherItem info = null;
        if (packageName != null) {
            List<LauncherItem> infos = ItemQuery.getInstance(LauncherApplication.getContext()).queryByPackage(packageName, FolderDefaults.getDefaults());
            if (infos != null && infos.size() > 0) {
                info = infos.get(0);
            }
        }
        return info;
    }

    public static ComponentName findComponentName(String packageName) {
        LauncherItem appInfo = findAppInfo(packageName);
        return appInfo != null ? appInfo.getComponentName() : null;
    }

    /**
     * True when at least one app loaded by AppListLoader from allApps survives
     * filterFreezableApps; false if the loader returns null or every app is filtered out.
     */
    public static boolean hasFreezableApps(Context context, List<AppInfo> allApps) {
        boolean hasFreeze = false;
        AppListLoader loader = new AppListLoader(context, allApps);
        List<AppInfo> appInfos = loader.load();
        if (appInfos != null) {
            List<AppInfo> freezableApps = filterFreezableApps(appInfos);
            if (freezableApps.size() != 0) {
                hasFreeze = true;
            }
        }
        return hasFreeze;
    }

    /**
     * Returns a new list in input order. An app whose package info has FLAG_SYSTEM set is skipped
     * before the white-list check.
     */
    public static List<AppInfo> filterFreezableApps(List<AppInfo> appInfos) {
        List<AppInfo> freezableApps = new ArrayList<AppInfo>();
        for (AppInfo appInfo : appInfos) {
            try {
                PackageInfo pkg = SafePackageManager.getPackageInfo(AppContext.getContext().getPackageManager(), appInfo.componentName.getPackageName(), 0);
                // A null result, or a NameNotFoundException caught below, does not skip the app;
                // it still goes on to the white-list check.
                if (pkg != null && ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // An app is kept only when isProtected returns false for the FROZEN scene.
            if (!WhiteListManager.getInstance().isProtected(WhiteListManager.KillScene.FROZEN, appInfo.componentName.getPackageName())) {
                freezableApps.add(appInfo);
            }
        }
        return freezableApps;
    }
}
