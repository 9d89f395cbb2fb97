package com.bridera.launcher.ui.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/**
 * The view of a widget on the left screen: a system widget drawn by the host, or one of the
 * launcher's cards added as its child. Its tag is the AppWidgetInfo.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {

    private WidgetProviderInfo providerInfo;

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }

    public void setLauncherAppWidgetProviderInfo(WidgetProviderInfo info) {
        providerInfo = info;
    }

    public WidgetProviderInfo getLauncherAppWidgetProviderInfo() {
        return providerInfo;
    }
}
