package com.bridera.launcher.helper;

import com.bridera.launcher.Frozen.FrozenAppDB;
import com.bridera.launcher.Frozen.FrozenAppInfo;
import com.bridera.launcher.base.LauncherApplication;

import java.util.ArrayList;
import java.util.List;

public class PackageHelper {

    /**
     * Packages recorded as kept frozen (STATE_FROZEN), newest first.
     */
    public static List<String> getFrozenPackages() {
        List<String> packages = new ArrayList<>();
        for (FrozenAppInfo info : FrozenAppDB.getInstance(LauncherApplication.getContext()).getFrozenApps(FrozenAppDB.STATE_FROZEN)) {
            if (!packages.contains(info.packageName)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }
}
