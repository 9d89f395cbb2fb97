/*
 * Scroll view for the left-screen widget column that lets an inner scrollable widget take vertical
 * drags. Once a move passes the touch slop, it cancels pending long presses in the cell layout. It
 * then declines to intercept if a view under the finger inside that layout can still scroll in the
 * drag direction. The touch slop is read when the view is attached.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.bridera.launcher.R;
import com.bridera.launcher.ui.component.CellLayout;

public class WidgetsScrollView extends ScrollView {

	public WidgetsScrollView(Context context) {
		this(context, null);
	}

	public WidgetsScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WidgetsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int downX;
	private int downY;
	private float touchSlop;

	/**
	 * Depth-first: the touch point must lie in the view's visible screen rect, and then the view
	 * itself or a descendant containing the point must scroll; direction -1 checks upward and 1
	 * downward.
	 */
	private boolean canScrollAtPoint(MotionEvent ev, View view, int direction) {
		boolean result = false;
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
			if (ViewCompat.canScrollVertically(view, direction)) {
				result = true;
			} else if (view instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) view;
				for (int i = 0; i < parent.getChildCount(); i++) {
					if (canScrollAtPoint(ev, parent.getChildAt(i), direction)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		CellLayout cellLayout = (CellLayout) findViewById(R.id.widgets_content_cell_layout);
		int action = ev.getActionMasked();
		// Super runs first so ScrollView keeps tracking the gesture even when its answer is
		// overridden below.
		boolean intercept = super.onInterceptTouchEvent(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			int diffX = moveX - downX;
			int diffY = moveY - downY;
			if (Math.abs(diffX) > touchSlop || Math.abs(diffY) > touchSlop) {
				cellLayout.cancelLongPress();
				// A downward finger move (diffY > 0) pulls content toward its start, so the check
				// asks whether an inner view can scroll up (-1).
				if (canScrollAtPoint(ev, cellLayout, diffY > 0 ? -1
						: 1)) {
					intercept = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cellLayout.cancelLongPress();
			break;
		}
		return intercept;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final ViewConfiguration vc = ViewConfiguration.get(getContext());
		// Until attach, touchSlop is 0, so any movement would count as a drag.
		touchSlop = vc.getScaledTouchSlop();
	}

}
