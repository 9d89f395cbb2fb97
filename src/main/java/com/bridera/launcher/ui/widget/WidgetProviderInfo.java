package com.bridera.launcher.ui.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.Workspace;
import com.bridera.launcher.model.IconCache;
import com.bridera.launcher.model.ProfileInfo;

/**
 * A widget provider the launcher can place on its left screen: a system widget's provider, or one
 * of the launcher's own cards (builtin), whose provider is the card's class and whose initialLayout
 * is the card's layout.
 */
public class WidgetProviderInfo extends AppWidgetProviderInfo {

    public boolean builtin;
    private int spanCount;

    private WidgetProviderInfo(Parcel in) {
        super(in);
    }

    public WidgetProviderInfo(Context context, WidgetCardInfo card) {
        builtin = true;
        spanCount = card.getSpanCount();
        provider = new ComponentName(context.getPackageName(), card.getClass().getName());
        providerInfo = new ActivityInfo();
        providerInfo.packageName = provider.getPackageName();
        providerInfo.name = provider.getClassName();
        providerInfo.applicationInfo = context.getApplicationInfo();
        providerInfo.nonLocalizedLabel = card.getTitle();
        providerInfo.icon = card.getIconRes();
        icon = card.getIconRes();
        previewImage = card.getThumbRes();
        initialLayout = card.getLayoutRes();
    }

    /**
     * A copy of a system widget's provider.
     */
    public static WidgetProviderInfo fromProviderInfo(AppWidgetProviderInfo info) {
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WidgetProviderInfo copy = new WidgetProviderInfo(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Columns of the desktop grid the widget needs: all of them for a card.
     */
    public int getSpanX(Launcher launcher) {
        int columns = launcher.getDeviceProfile().profileInfo.numColumns;
        if (builtin) {
            return columns;
        }
        Rect cell = Workspace.getPageRect(launcher, 1);
        return Math.max(1, Math.min(columns, (int) Math.ceil(minWidth / (float) cell.left)));
    }

    /**
     * Rows of the desktop grid the widget needs.
     */
    public int getSpanY(Launcher launcher) {
        if (builtin) {
            return spanCount;
        }
        ProfileInfo grid = launcher.getDeviceProfile().profileInfo;
        Rect cell = Workspace.getPageRect(launcher, 1);
        return Math.max(1, Math.min(grid.rowCount, (int) Math.ceil(minHeight / (float) cell.top)));
    }

    public Drawable getIcon(Launcher launcher, IconCache iconCache) {
        if (builtin) {
            return launcher.getResources().getDrawable(icon);
        }
        return new BitmapDrawable(launcher.getResources(), iconCache.getIcon(providerInfo));
    }
}
