package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be reordered: a long press lifts a row, it follows the finger, and where
 * it is let go is reported to the OnDropListener as the row's new position.
 */
public class ItemDragableListView extends ListView {

    public interface OnDropListener {
        void onDrop(int from, int to);
    }

    private OnDropListener dropListener;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float downY;

    public ItemDragableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows (e.g. "add") stay where they are.
                if (position >= getCount() - getFooterViewsCount()) {
                    return false;
                }
                dragPosition = position;
                dragView = view;
                dragView.setAlpha(0.6f);
                return true;
            }
        });
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = dragPosition;
                dragView.setTranslationY(0);
                dragView.setAlpha(1f);
                // Let go below the rows or over a footer: the last row.
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                int last = getCount() - getFooterViewsCount() - 1;
                if (to == INVALID_POSITION || to > last) {
                    to = last;
                }
                dragPosition = INVALID_POSITION;
                dragView = null;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null) {
                    dropListener.onDrop(from, to);
                }
                break;
        }
        return true;
    }
}
