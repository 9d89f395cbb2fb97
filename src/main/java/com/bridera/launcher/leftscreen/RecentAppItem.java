/*
 * Supplies fixed card data for the recently used apps card: a localized title, the app logo for
 * both icon and thumbnail, the recent_app_view layout and a span of two.
 */
package com.bridera.launcher.leftscreen;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.ui.widget.WidgetCardInfo;

public class RecentAppItem implements WidgetCardInfo {
    /**
     * Read once when the class is initialised, through the application context, so that context
     * must exist by then and the title keeps the locale of that moment.
     */
    public static final String recentAppTitle = LauncherApplication.getContext().getString(R.string.recently_app);

    @Override
    public String getTitle() {
        return recentAppTitle;
    }

    @Override
    public int getIconRes() {
        return R.drawable.application_logo_144;
    }

    @Override
    public int getThumbRes() {
        return R.drawable.application_logo_144;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recent_app_view;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }
}
