package com.bridera.launcher.ui.widget;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's app-widget host: the widget ids it holds are given back through it.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
