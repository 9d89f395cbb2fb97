package com.bridera.launcher.ui.component;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.bridera.launcher.R;

/**
 * An index drawn by its host view along the host's right edge; not a View itself. The host hands
 * it its canvas and the touches that start on an entry: the entry under the finger is reported as
 * touched while the finger is down or moves, and once more when it lifts.
 */
public abstract class AbstractIndexBar {
    protected IndexHost host;
    /**
     * The host's area the bar takes: its right strip, full height.
     */
    protected Rect barBounds = new Rect();
    private final int barWidth;
    private long downTime;
    private boolean tracking;

    public AbstractIndexBar(IndexHost host, Resources res) {
        this.host = host;
        barWidth = res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_width)
                + res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_padding_right)
                + 2 * res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_response_padding);
    }

    /**
     * The host has a new size: the bar and its entries are laid out again.
     */
    public void onSizeChanged(int width, int height) {
        barBounds.set(width - barWidth, 0, width, height);
        updateIndexInfos();
    }

    public void draw(Canvas canvas) {
        onDraw(canvas);
    }

    /**
     * True when a gesture starts on an entry, so the host takes it from its children.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && hasIndexAt((int) event.getX(), (int) event.getY());
    }

    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();
                tracking = onItemDown(x, y);
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    onItemDown(x, y);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    onItemRelease(event, x, (int) (event.getEventTime() - downTime), y);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                boolean wasTracking = tracking;
                tracking = false;
                onReset();
                return wasTracking;
        }
        return tracking;
    }

    protected abstract void onDraw(Canvas canvas);

    protected abstract boolean onItemDown(int x, int y);

    /**
     * timeGap: ms since the finger went down. Returns the released entry's label, or null.
     */
    protected abstract String onItemRelease(MotionEvent event, int x, int timeGap, int y);

    protected abstract void onReset();

    protected abstract boolean hasIndexAt(int x, int y);

    public abstract void onPageScrolled(int position);

    public abstract void onScrollStateChanged(int state);

    public abstract void onScrollIdle();

    public abstract void updateIndexInfos();
}
