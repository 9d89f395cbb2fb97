package com.bridera.launcher.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.bridera.launcher.leftscreen.RecentContactItem;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.model.IconCache;
import com.bridera.launcher.model.ShortcutInfo;
import com.bridera.launcher.util.GridMetricsProvider;

/**
 * Label with the item's icon drawn above it. A long press fires after the long-press timeout set
 * here (300 ms unless changed).
 */
public class BubbleTextView extends TextView {

    private int iconSize;
    private int longPressTimeout = 300;
    private boolean stayPressed;
    private boolean longPressed;
    private boolean textVisible = true;
    private int textColor;
    private float downX;
    private float downY;

    private final Runnable checkLongPress = new Runnable() {
        @Override
        public void run() {
            if (isPressed() && getParent() != null && performLongClick()) {
                longPressed = true;
                // The framework's own, later long-press check must not fire a second time.
                cancelLongPress();
            }
        }
    };

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconSize = GridMetricsProvider.getGridMetrics(context).iconSizePx;
    }

    /**
     * displayType says where the bubble is shown (0 workspace, 3 left screen, 4 freeze page); the
     * icon keeps the grid's icon size.
     */
    public void setIconDisplay(int displayType) {
        iconSize = GridMetricsProvider.getGridMetrics(getContext()).iconSizePx;
    }

    public int getIconHeight() {
        return iconSize;
    }

    /**
     * noWorkspace: the bubble is shown outside the workspace; it is bound the same way.
     */
    public void bindItem(ShortcutInfo item, IconCache iconCache, boolean noWorkspace) {
        setIcon(new BitmapIconDrawable(getResources(), iconCache.getIcon(item.getIntent())), 1f);
        setText(item.title);
        setContentDescription(item.title);
    }

    /**
     * scale multiplies the icon size.
     */
    public void bindItemInfo(AppInfo info, float scale) {
        if (info.icon != null) {
            setIcon(new BitmapIconDrawable(getResources(), info.icon), scale);
        }
        setText(info.title);
        setContentDescription(info.title);
    }

    /**
     * The contact's name (ContactLoader keeps it in lookupKey) under its photo, when it has one.
     */
    public void bindLeftScreenItem(RecentContactItem item) {
        if (item.photo != null) {
            setIcon(new BitmapIconDrawable(getResources(), item.photo), 1f);
        }
        setText(item.lookupKey);
        setContentDescription(item.lookupKey);
    }

    private void setIcon(Drawable icon, float scale) {
        int size = (int) (iconSize * scale);
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
    }

    public Drawable getIcon() {
        return getCompoundDrawables()[1];
    }

    /**
     * Sets the bounds of icon to size x size and returns it.
     */
    public Drawable getScaledIcon(Drawable icon, int size) {
        icon.setBounds(0, 0, size, size);
        return icon;
    }

    public void setLongPressTimeout(int timeout) {
        longPressTimeout = timeout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                downX = event.getX();
                downY = event.getY();
                removeCallbacks(checkLongPress);
                postDelayed(checkLongPress, longPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    removeCallbacks(checkLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(checkLongPress);
                if (longPressed) {
                    // The press became a long press, so no click follows.
                    setPressed(false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public boolean isTextPressed() {
        return isPressed() || stayPressed;
    }

    /**
     * Keeps the pressed look after the finger is lifted, e.g. while a menu for the item is open.
     */
    public void setStayPressed(boolean stay) {
        stayPressed = stay;
        setPressed(stay);
    }

    /**
     * Back to the plain look: not pressed, label shown, icon without tint.
     */
    public void resetBubble() {
        setStayPressed(false);
        setTextVisibility(true);
        resetIconState();
    }

    public void setTextVisibility(boolean visible) {
        if (visible == textVisible) {
            return;
        }
        if (!visible) {
            textColor = getCurrentTextColor();
        }
        textVisible = visible;
        setTextColor(visible ? textColor : Color.TRANSPARENT);
    }

    /**
     * A selected icon is drawn darkened.
     */
    public void setIconSelected(boolean selected) {
        Drawable icon = getIcon();
        if (icon != null) {
            if (selected) {
                icon.setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                icon.clearColorFilter();
            }
        }
    }

    public void resetIconState() {
        setIconSelected(false);
    }
}
