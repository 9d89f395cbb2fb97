package com.bridera.launcher.model;

import android.os.Bundle;

import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.ui.widget.WidgetProviderInfo;

/**
 * A widget chosen to be added to the left screen, not yet bound nor stored.
 */
public class LauncherWidget extends ItemInfo {
    public WidgetProviderInfo providerInfo;
    /**
     * Options handed to the provider when the widget is bound, or null.
     */
    public Bundle bindOptions;

    public LauncherWidget(Launcher launcher, WidgetProviderInfo providerInfo, Bundle bindOptions) {
        this.providerInfo = providerInfo;
        this.bindOptions = bindOptions;
        itemType = providerInfo.builtin ? 5 : 4;
        spanX = providerInfo.getSpanX(launcher);
        spanY = providerInfo.getSpanY(launcher);
    }

    /**
     * The launcher's own cards have fixed sizes.
     */
    public boolean isFixedSize() {
        return providerInfo.builtin;
    }
}
