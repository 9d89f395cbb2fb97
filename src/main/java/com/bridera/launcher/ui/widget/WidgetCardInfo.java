package com.bridera.launcher.ui.widget;

/**
 * A card the launcher itself provides for its left screen, listed with the system's widgets.
 */
public interface WidgetCardInfo {
    String getTitle();

    int getIconRes();

    int getThumbRes();

    /**
     * The layout of the card's view.
     */
    int getLayoutRes();

    /**
     * How many desktop rows the card spans.
     */
    int getSpanCount();
}
