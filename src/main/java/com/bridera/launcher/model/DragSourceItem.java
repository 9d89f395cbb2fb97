package com.bridera.launcher.model;

import com.bridera.launcher.ui.component.DragTarget;

/**
 * A view items are dragged out of (the workspace, a folder, all apps). It is also where they may
 * be dropped back.
 */
public interface DragSourceItem extends DragTarget {
    /**
     * Whether items dragged from here may be dropped on the remove target.
     */
    boolean supportsDeleteDropTarget();
}
