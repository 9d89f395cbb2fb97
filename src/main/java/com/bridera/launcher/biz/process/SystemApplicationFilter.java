package com.bridera.launcher.biz.process;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bridera.launcher.base.LauncherApplication;

/**
 * Tells system apps apart, so the process cleaner leaves them alone.
 */
public class SystemApplicationFilter {

    /**
     * True when the package carries FLAG_SYSTEM. An unknown package gives false.
     */
    public boolean isSystemApplication(String packageName) {
        try {
            ApplicationInfo info = LauncherApplication.getContext()
                    .getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
