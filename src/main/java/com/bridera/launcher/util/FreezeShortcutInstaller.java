/*
 * Installs a launcher shortcut to FreezeActivity, once, through the INSTALL_SHORTCUT broadcast.
 * Its icon is a folder holding the icons of frozen apps. To build it, frozen package names are
 * matched against all loaded apps, and up to 8 matching icons are drawn in a 3 by 3 grid over the
 * folder drawable.
 */
package com.bridera.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Frozen.FrozenAppDB;
import com.bridera.launcher.Frozen.FrozenAppInfo;
import com.bridera.launcher.R;
import com.bridera.launcher.allapps.AppListLoader;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.main.FreezeActivity;
import com.bridera.launcher.model.AppInfo;
import com.bridera.support.locator.PrefsRegistry;

import java.util.ArrayList;
import java.util.List;

public class FreezeShortcutInstaller {

    public static void installShortcut(final Context context) {
        LauncherCommonPrefs prefs = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
        // The flag is set only when the broadcast is sent; while no frozen app has an icon, the
        // call returns without setting it and later calls try again.
        if (prefs.getBoolean("KEY_FREEZE_SHORTCUT_INSTALLED", false)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, FreezeActivity.class);

        Intent mInstallShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        mInstallShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.freeze_list_title));
        // Asks the receiving launcher not to add a second copy of the same shortcut.
        mInstallShortCutIntent.putExtra("duplicate", false);
        mInstallShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        Bitmap iconBitmap = createFolderIcon();
        if(iconBitmap != null) {
            mInstallShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            prefs.putBoolean("KEY_FREEZE_SHORTCUT_INSTALLED", true);
            context.sendBroadcast(mInstallShortCutIntent);
        }
    }

    private static List<Bitmap> getFrozenAppIcons(final Context context) {
        final List<Bitmap> icons = new ArrayList<>();
        AppListLoader loader = new AppListLoader(context, null);
        List<AppInfo> allInfos = new ArrayList<>();
        allInfos.addAll(loader.getAllApps());
        List<FrozenAppInfo> frozenApps = FrozenAppDB.getInstance(context).getFrozenApps(FrozenAppDB.STATE_FROZEN);
        if (frozenApps != null) {
            // Every app entry whose package matches a frozen package adds its icon, so a package
            // with several entries adds several. Collection stops at 8, since the outer loop keeps
            // going but each inner loop breaks at once.
            for (final FrozenAppInfo info : frozenApps) {
                for (AppInfo appInfo : allInfos) {
                    ComponentName name = appInfo != null ? appInfo.componentName : null;
                    if (name != null && name.getPackageName().equals(info.packageName)) {
                        if (appInfo.icon != null) {
                            if (8 > icons.size()) {
                                icons.add(appInfo.icon);
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return icons;
    }

    private static Bitmap createFolderIcon() {
        // Uses the application context, not the caller's.
        Context context = LauncherApplication.getContext();
        List<Bitmap> icons = getFrozenAppIcons(context);
        if (icons == null || icons.size() <= 0) {
            return null;
        }
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(R.drawable.icon_folder_froze_148);
        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();
        Bitmap overlay = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        drawable.setBounds(0, 0, iw, ih);
        drawable.draw(canvas);

        if (icons != null && icons.size() > 0) {
            // Cells are a third of the folder size, icons start iw/12 in and are drawn 2/9 wide;
            // for a 148 px square, col is 49 and icons are 32 px, so i = 4 lands at left 61, top
            // 61. With at most 8 icons, the ninth cell stays empty.
            int col = iw / 3;
            int row = ih / 3;
            for (int i = 0; i < icons.size(); i++) {
                // The icon's left (x) and top (y) edge.
                int iconLeft = (iw / 12) + (i % 3) * col;
                int iconTop = (ih / 12) + (i / 3) * row;
                Bitmap b = scaleIcon(icons.get(i));
                canvas.drawBitmap(b, null, new Rect(iconLeft, iconTop, iconLeft + iw * 2 / 9, iconTop + ih * 2 / 9), paint);
            }
        }

        return overlay;
    }

    private static Bitmap scaleIcon(final Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Shrinks the icon to a quarter with filtering before drawBitmap scales it again into its
        // cell rect.
        float icon_scale = 0.25f;
        Matrix mat = new Matrix();
        mat.postScale(icon_scale, icon_scale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mat, true);
    }

}
