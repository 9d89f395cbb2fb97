package com.bridera.support.locator.appdb;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bridera.support.app.AppContext;

import java.util.List;

/**
 * Reads the apps that can be started from a launcher, once, so the package manager has them at
 * hand for the lookups that follow.
 */
public class AppDbLoader {

    private List<ResolveInfo> apps;

    public void load() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        apps = AppContext.getContext().getPackageManager().queryIntentActivities(main, 0);
    }
}
