package com.bridera.launcher.ui.component;

/**
 * A view items can be dragged over and dropped on.
 */
public interface DragTarget {

    /**
     * The item being dragged and where the drag view is, in the drag layer's coordinates.
     */
    class DragObject {
        public Object dragInfo;
        public float x;
        public float y;

        public void getLocation(float[] xy) {
            xy[0] = x;
            xy[1] = y;
        }
    }
}
