package com.bridera.launcher;

import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Sets up the phone a test runs on: installed apps, usage stats and the shell stand-ins' state. */
public final class TestPhone {

    public static final File STATE = new File(System.getenv("STUB_STATE_DIR"));

    public static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs an app; with a launcher activity it gets MAIN/LAUNCHER at pkg/.Main. */
    public static ComponentName installApp(String pkg, boolean system, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packages().installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        if (launchable) {
            packages().addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages().addIntentFilterForActivity(main, filter);
        }
        return main;
    }

    /** Records a use of pkg in the usage stats of the given interval. */
    public static void used(String pkg, int interval, long lastTimeUsed, int launchCount) {
        UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        android.app.usage.UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(lastTimeUsed - 1000).setLastTimeStamp(lastTimeUsed)
                .setLastTimeUsed(lastTimeUsed).build();
        stats.mLaunchCount = launchCount;
        ShadowUsageStatsManager shadow = shadowOf(usm);
        shadow.addUsageStats(interval, stats);
    }

    /** Clears the shell stand-ins' state: root granted, nothing stopped or disabled. */
    public static void reset() {
        File[] files = STATE.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
