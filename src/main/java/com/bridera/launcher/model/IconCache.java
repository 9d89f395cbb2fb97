package com.bridera.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.bridera.launcher.util.GridMetricsProvider;

import java.util.HashMap;

/**
 * Activity icons drawn at the grid's icon size, cached per component.
 */
public class IconCache {

    /**
     * Told when the icon of an item asked for with requestIcon is in the item.
     */
    public interface IconCallback {
        void onIconLoaded(ItemInfo info);
    }

    private final PackageManager packageManager;
    private final int iconSize;
    private final HashMap<ComponentName, Bitmap> cache = new HashMap<>();

    public IconCache(Context context) {
        packageManager = context.getPackageManager();
        iconSize = GridMetricsProvider.getGridMetrics(context).iconSizePx;
    }

    public synchronized Bitmap getIcon(ActivityInfo info) {
        ComponentName cn = new ComponentName(info.packageName, info.name);
        Bitmap icon = cache.get(cn);
        if (icon == null) {
            icon = toBitmap(info.loadIcon(packageManager));
            cache.put(cn, icon);
        }
        return icon;
    }

    /**
     * The icon of the activity intent resolves to; the system's default activity icon when none.
     */
    public Bitmap getIcon(Intent intent) {
        ResolveInfo ri = intent == null ? null
                : packageManager.resolveActivity(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        if (ri == null || ri.activityInfo == null) {
            return toBitmap(packageManager.getDefaultActivityIcon());
        }
        return getIcon(ri.activityInfo);
    }

    /**
     * Puts app's icon into app (if it has none yet) and tells callback.
     */
    public void requestIcon(IconCallback callback, AppInfo app) {
        if (app.icon == null) {
            app.icon = getIcon(app.getIntent());
        }
        callback.onIconLoaded(app);
    }

    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, iconSize, iconSize);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
