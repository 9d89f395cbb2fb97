package com.bridera.launcher.ui.component;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.model.DragSourceItem;

/**
 * A button of the drop bar that shows while an item is dragged: its icon and label, and what
 * it does to an item dropped on it (deleteItem).
 */
public abstract class DropTargetView extends FrameLayout implements DragTarget {
    protected TextView labelView;
    protected Drawable iconDrawable;

    public DropTargetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setTextColor(0xffffffff);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The icon shown left of the label.
     */
    public void setDrawable(int resId) {
        iconDrawable = getResources().getDrawable(resId);
        labelView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
    }

    /**
     * Whether an item dragged from source, showing dragInfo, may be dropped here.
     */
    protected abstract boolean acceptDrop(DragSourceItem source, Object dragInfo);

    @Override
    public boolean acceptDrop(DragObject d) {
        return acceptDrop(d.dragSource, d.dragInfo);
    }

    /**
     * Asked on each step of a drag from source while the finger is over target (null over no
     * target): whether this button is shown in the drop bar.
     */
    protected boolean acceptDragOver(DragTarget source, DragTarget target, DragObject dragInfo) {
        return acceptDrop(dragInfo);
    }

    /**
     * A step of the drag d with the finger over target: the button shows if it accepts the
     * drag now.
     */
    public void onDragOver(DragTarget target, DragObject d) {
        setVisibility(acceptDragOver(d.dragSource, target, d) ? VISIBLE : GONE);
    }

    @Override
    public void onDrop(DragObject d) {
        String confirmation = getAccessibilityDropConfirmation();
        if (confirmation != null) {
            announceForAccessibility(confirmation);
        }
        animateDrop(d, new PointF(d.dragView.getX(), d.dragView.getY()));
    }

    /**
     * Does to the dropped item what this button stands for.
     */
    public abstract void deleteItem(DragObject d);

    /**
     * Ends the drop of d let go with the drag view's corner at dropLocation; here at once.
     */
    public void animateDrop(DragObject d, PointF dropLocation) {
        Launcher launcher = (Launcher) getContext();
        launcher.exitSpringLoadedDragMode();
        deleteItem(d);
        launcher.getDragController().onDropCompleted(d);
    }

    /**
     * Where a dragged view of dragWidth x dragHeight ends when it shrinks into this button's icon
     * of iconWidth x iconHeight, in DragLayer coordinates: the icon's rect, at the drag view's
     * aspect ratio.
     */
    protected Rect computeIconTarget(int dragWidth, int dragHeight, int iconWidth, int iconHeight) {
        int[] xy = {labelView.getPaddingLeft(), (labelView.getHeight() - iconHeight) / 2};
        ((Launcher) getContext()).getDragLayer().computeOffset(labelView, xy, true);
        int height = dragWidth > 0 ? iconWidth * dragHeight / dragWidth : iconHeight;
        return new Rect(xy[0], xy[1], xy[0] + iconWidth, xy[1] + height);
    }

    /**
     * Read out to accessibility users when an item is dropped here; null for nothing.
     */
    protected String getAccessibilityDropConfirmation() {
        return null;
    }
}
