package com.bridera.support.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bridera.support.app.AppContext;
import com.bridera.support.shell.ShellExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Disables and enables packages with `pm` in a root shell.
 */
public class SystemAppControl {

    /**
     * Returns pm's output; it holds "disabled" when the package was disabled.
     */
    public static String disablePackage(String packageName) {
        return ShellExecutor.execute(-1, "pm disable " + packageName);
    }

    /**
     * Returns pm's output; it holds "enabled" when the package was enabled.
     */
    public static String enablePackage(String packageName) {
        return ShellExecutor.execute(-1, "pm enable " + packageName);
    }

    /**
     * Packages the system has disabled (`pm list packages -d`); empty when none or without root.
     */
    public static List<String> getDisabledPackages() {
        String output = ShellExecutor.execute(-1, "pm list packages -d");
        List<String> packages = new ArrayList<String>();
        for (String line : output.split("\n")) {
            line = line.trim();
            if (line.startsWith("package:")) {
                packages.add(line.substring("package:".length()));
            }
        }
        return packages;
    }

    /**
     * Installed packages that may be taken into the frozen list: user-installed apps, not system
     * apps and not this app.
     */
    public static List<String> getImportablePackages() {
        Context context = AppContext.getContext();
        List<String> packages = new ArrayList<String>();
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : apps) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(context.getPackageName())) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }
}
