package com.bridera.launcher.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.bridera.launcher.data.FolderDefaults;
import com.bridera.launcher.ui.widget.WidgetProviderInfo;

/**
 * Labels and profiles of widget providers.
 */
public class AppItemHelper {

    private static AppItemHelper sInstance;
    private final PackageManager packageManager;

    private AppItemHelper(Context context) {
        packageManager = context.getPackageManager();
    }

    public static synchronized AppItemHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppItemHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public CharSequence getLabel(WidgetProviderInfo info) {
        return info.loadLabel(packageManager);
    }

    /**
     * The default profile when the widget belongs to the user the launcher runs as, else null.
     */
    public FolderDefaults getGroup(WidgetProviderInfo info) {
        return Process.myUserHandle().equals(info.getProfile()) ? FolderDefaults.getDefaults() : null;
    }
}
