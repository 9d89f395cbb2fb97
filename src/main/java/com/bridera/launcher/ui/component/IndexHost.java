package com.bridera.launcher.ui.component;

import android.graphics.Rect;

/**
 * The view an index bar is drawn on: it gives the bar its entries and size, and is told which
 * entry is touched.
 */
public interface IndexHost {
    /**
     * position: the entry's place in getScrollBarDatas; down: the finger is still on it.
     */
    void onIndexTouched(int position, boolean down);

    Object getScrollBarDatas();

    int getMeasuredHeight();

    int getMeasuredWidth();

    void invalidate(Rect dirty);
}
