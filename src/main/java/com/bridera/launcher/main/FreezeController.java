package com.bridera.launcher.main;

import com.bridera.launcher.helper.PackageHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The packages the launcher shows as frozen. FrozenManager marks them as it queues each freeze or
 * unfreeze, before the package state itself changes; AppListLoader reads it for AppInfo.frozen.
 */
public class FreezeController {

    private final Set<String> frozenPackages = new HashSet<>();

    public synchronized void setFrozen(List<String> packageNames, boolean frozen) {
        for (String packageName : packageNames) {
            setFrozen(packageName, frozen);
        }
    }

    public synchronized void setFrozen(String packageName, boolean frozen) {
        if (frozen) {
            frozenPackages.add(packageName);
        } else {
            frozenPackages.remove(packageName);
        }
        final Launcher launcher = LauncherCore.getCurrentLauncher();
        if (launcher != null) {
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    launcher.getWorkspace().setPackageFrozen(packageName, frozen);
                }
            });
        }
    }

    public synchronized boolean isFrozen(String packageName) {
        return frozenPackages.contains(packageName);
    }

    /**
     * Reloads the set from the frozen-app records.
     */
    public synchronized void refresh() {
        frozenPackages.clear();
        setFrozen(PackageHelper.getFrozenPackages(), true);
    }
}
