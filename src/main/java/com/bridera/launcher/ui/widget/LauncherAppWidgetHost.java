/*
 * Hosts the system app widgets and builds each of their views as a LauncherAppWidgetHostView.
 */
package com.bridera.launcher.ui.widget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The launcher's host of system app widgets; their views are LauncherAppWidgetHostViews.
 */
public class LauncherAppWidgetHost extends android.appwidget.AppWidgetHost {

    /**
     * The system keeps widget ids per host id, so this id must stay the same across runs.
     */
    public static final int HOST_ID = 1024;

    public LauncherAppWidgetHost(Context context) {
        super(context, HOST_ID);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // Callers can cast the host's views to this class.
        return new LauncherAppWidgetHostView(context);
    }
}
