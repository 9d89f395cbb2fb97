package com.bridera.launcher.data;

import android.content.ComponentName;

/**
 * A launcher activity found by ItemQuery.
 */
public class LauncherItem {

    private final ComponentName componentName;

    public LauncherItem(ComponentName componentName) {
        this.componentName = componentName;
    }

    public ComponentName getComponentName() {
        return componentName;
    }
}
