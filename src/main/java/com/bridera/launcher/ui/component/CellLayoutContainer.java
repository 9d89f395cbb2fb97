package com.bridera.launcher.ui.component;

import android.view.View;

/**
 * A workspace page: the view shown as the page and the cell grid it holds.
 */
public interface CellLayoutContainer {
    CellLayout getContainedCellLayout();

    View getContainerView();
}
