package com.bridera.launcher.ui.widget;

import android.appwidget.AppWidgetProviderInfo;

/**
 * A widget provider the launcher can place on its left screen.
 */
public class WidgetProviderInfo extends AppWidgetProviderInfo {
}
