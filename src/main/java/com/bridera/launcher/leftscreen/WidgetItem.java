/*
 * One row of WidgetEditAdapter: the provider, its label, its cell span and a visible flag.
 */
package com.bridera.launcher.leftscreen;

import com.bridera.launcher.ui.widget.WidgetProviderInfo;

public class WidgetItem {
    public WidgetProviderInfo providerInfo;
    public String label;
    public int spanX;
    public int spanY;
    public boolean visible;

}
