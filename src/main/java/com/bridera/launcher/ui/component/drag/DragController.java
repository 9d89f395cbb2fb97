package com.bridera.launcher.ui.component.drag;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bridera.launcher.main.Workspace;
import com.bridera.launcher.ui.widget.AppWidgetInfo;
import com.bridera.launcher.model.DragSourceItem;
import com.bridera.launcher.ui.component.DeleteDropTarget;
import com.bridera.launcher.ui.component.DragLayer;
import com.bridera.launcher.ui.component.DragTarget;
import com.bridera.launcher.ui.component.DragView;
import com.bridera.launcher.ui.component.DropTargetView;

import java.util.ArrayList;

/**
 * Runs a drag on the DragLayer: the picked-up view is hidden and a DragView follows the finger;
 * letting go drops the item on the first registered target under the finger that accepts it,
 * else it goes back (a left-screen card to the row opened for it). The callback hears the steps:
 * STATE_PICKED when the item is picked up, STATE_MOVING once the finger moved past the touch slop,
 * STATE_IDLE when the drop completed, and onDragStep with the DragView's new place on each move, before the targets and the workspace a
 * drag came from hear the move.
 */
public class DragController {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PICKED = 1;
    public static final int STATE_MOVING = 2;

    private final DragLayer dragLayer;
    private final ArrayList<DragTarget> dropTargets = new ArrayList<>();
    private final int touchSlop;
    private DragCallback callback;
    private DragTarget.DragObject dragObject;
    private View origin;
    private DragTarget dropTarget;
    private int state = STATE_IDLE;
    private int downX;
    private int downY;
    private int offsetX;
    private int offsetY;

    public DragController(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
        touchSlop = ViewConfiguration.get(dragLayer.getContext()).getScaledTouchSlop();
        dragLayer.setDragController(this);
    }

    public void setDragCallback(DragCallback callback) {
        this.callback = callback;
    }

    /**
     * Targets are tried in the order they were added.
     */
    public void addDropTarget(DragTarget target) {
        dropTargets.add(target);
    }

    public boolean isDragging() {
        return dragObject != null;
    }

    /**
     * Picks up view, which shows dragInfo in source, under the finger that went down last.
     */
    public void startDrag(View view, DragSourceItem source, Object dragInfo) {
        int[] xy = new int[2];
        dragLayer.computeOffset(view, xy, true);
        offsetX = downX - xy[0];
        offsetY = downY - xy[1];
        dragObject = new DragTarget.DragObject();
        dragObject.dragSource = source;
        dragObject.dragInfo = dragInfo;
        dragObject.dragView = new DragView(dragLayer.getContext(), view);
        dragObject.x = downX;
        dragObject.y = downY;
        dragLayer.addView(dragObject.dragView);
        dragObject.dragView.setX(xy[0]);
        dragObject.dragView.setY(xy[1]);
        origin = view;
        origin.setVisibility(View.INVISIBLE);
        dropTarget = null;
        setState(STATE_PICKED);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        }
        return isDragging() && onTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_PICKED && Math.hypot(x - downX, y - downY) > touchSlop) {
                    setState(STATE_MOVING);
                }
                int dx = x - dragObject.x;
                dragObject.x = x;
                dragObject.y = y;
                if (callback != null) {
                    callback.onDragStep(dragObject.dragView, x - offsetX, y - offsetY, dx);
                }
                DragTarget over = findTarget(x, y);
                for (DragTarget target : dropTargets) {
                    if (target instanceof DropTargetView) {
                        ((DropTargetView) target).onDragOver(over, dragObject);
                    }
                }
                if (dragObject.dragSource instanceof Workspace) {
                    ((Workspace) dragObject.dragSource).onDragOver(dragObject);
                }
                break;
            case MotionEvent.ACTION_UP:
                dragObject.x = x;
                dragObject.y = y;
                drop(findTarget(x, y));
                break;
            case MotionEvent.ACTION_CANCEL:
                drop(null);
                break;
        }
        return true;
    }

    /**
     * The first shown target under (x, y), in the order they were added.
     */
    private DragTarget findTarget(int x, int y) {
        Rect rect = new Rect();
        for (DragTarget target : dropTargets) {
            View view = (View) target;
            if (!view.isShown()) {
                continue;
            }
            int[] xy = new int[2];
            float scale = dragLayer.computeOffset(view, xy, true);
            rect.set(xy[0], xy[1], xy[0] + (int) (view.getWidth() * scale), xy[1] + (int) (view.getHeight() * scale));
            if (rect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    /**
     * A card that target does not take goes to the row the left screen opened for it, as a drop on
     * the page does.
     */
    private void drop(DragTarget target) {
        if ((target == null || !target.acceptDrop(dragObject)) && dragObject.dragInfo instanceof AppWidgetInfo) {
            target = (DragTarget) dragObject.dragSource;
        }
        if (target != null && target.acceptDrop(dragObject)) {
            dropTarget = target;
            target.onDrop(dragObject);
        } else {
            onDropCompleted(dragObject);
        }
    }

    /**
     * Ends the drag of d: the DragView goes, and the picked-up view comes back unless the remove
     * target took its item away.
     */
    public void onDropCompleted(DragTarget.DragObject d) {
        if (d != dragObject) {
            return;
        }
        dragLayer.removeView(d.dragView);
        if (dropTarget instanceof DeleteDropTarget && d.dragSource instanceof Workspace) {
            ((Workspace) d.dragSource).removeWorkspaceItem(origin);
            ((Workspace) d.dragSource).updateScreens();
        } else {
            origin.setVisibility(View.VISIBLE);
        }
        setState(STATE_IDLE);
        dragObject = null;
        origin = null;
    }

    /**
     * Tells the callback, with the picked-up view.
     */
    private void setState(int newState) {
        state = newState;
        if (callback != null) {
            callback.onStateChanged(origin, newState);
        }
    }
}
