package com.bridera.launcher.ui.component;

import com.bridera.launcher.model.DragSourceItem;

/**
 * A view an item may be dropped on: a page of the workspace, or a button of the drop bar.
 */
public interface DragTarget {

    /**
     * The drag in progress.
     */
    class DragObject {
        /**
         * The pointer, in DragLayer coordinates.
         */
        public int x;
        public int y;
        /**
         * The picture of the item under the finger.
         */
        public DragView dragView;
        /**
         * The ItemInfo being dragged.
         */
        public Object dragInfo;
        /**
         * Where the item was picked up.
         */
        public DragSourceItem dragSource;

        /**
         * The drag view's top left corner, in DragLayer coordinates.
         */
        public void getLocation(float[] xy) {
            xy[0] = dragView.getX();
            xy[1] = dragView.getY();
        }
    }

    /**
     * Whether d may be dropped here, with the pointer where it is now.
     */
    boolean acceptDrop(DragObject d);

    /**
     * Takes the drop of d; DragController.onDropCompleted must follow, at once or after an
     * animation.
     */
    void onDrop(DragObject d);
}
