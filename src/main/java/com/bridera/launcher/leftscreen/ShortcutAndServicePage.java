/*
 * Left-screen page that, once inflated, wires the search bar and the widget-edit button to the
 * Launcher and sizes its CellLayout to hold every widget stacked vertically. It also scrolls the
 * widget area on request. Each constructor casts the context to Launcher, so the page works only
 * inside that activity. Scrolling uses a Scroller whose positions are pushed to WidgetsScrollView
 * by a runnable that reposts itself until the animation ends.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CellLayoutContainer;
import com.bridera.launcher.ui.widget.AppWidgetInfo;
import com.bridera.support.cloud.stats.StatsManager;

import java.util.ArrayList;
import java.util.Iterator;

public class ShortcutAndServicePage extends LinearLayout implements CellLayoutContainer {

	private Launcher launcher;

	private WidgetsScrollView scrollView;

	private Scroller scroller;

	/**
	 * Each run applies one Scroller step; reposting through the scroll view's queue continues
	 * frame by frame until isFinished.
	 */
	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			}
			if (!scroller.isFinished()) {
				scrollView.post(this);
			}
		}

	};

	private CellLayout cellLayout;
	private LinearLayout line;

	public ShortcutAndServicePage(Context context) {
		this(context, null);
		this.launcher = (Launcher) context;
	}

	public ShortcutAndServicePage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.launcher = (Launcher) context;
	}

	public ShortcutAndServicePage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.launcher = (Launcher) context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The scroll view and scroller are looked up only after this, so scrollWidgets must not be
		// called before inflation finishes.
		initCellLayout();
		line = (LinearLayout) findViewById(R.id.left_search_line);
		line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				launcher.showSearchPageFade();
				StatsManager.reportAction(398047);
			}
		});
		View editView = findViewById(R.id.edit_widget_view);
		editView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				launcher.fillAlertContent(Launcher.AlertContentType.WIDGET_EDIT, true);
			}

		});
		CustomWidgetManager.getInstance().setHostView(editView);
		scrollView = (WidgetsScrollView) findViewById(R.id.widget_scroll_view);
		scroller = new Scroller(scrollView.getContext(), null);
	}

	/**
	 * 设置卡片推荐的layout
	 */
	private void initCellLayout() {
		int rowcount = 0;
		cellLayout = (CellLayout) findViewById(R.id.widgets_content_cell_layout);
		cellLayout.setRootOfWorkspace(false);
		cellLayout.setScrollable(true);
		cellLayout.setCellDimensions(-1, (int) getResources().getDimension(
				R.dimen.widget_cell_layout_fixed_cell_height), 0, 0);

		// 获取所有的widgetinfo
		final ArrayList<AppWidgetInfo> widgets = LauncherCore.getInstance()
				.getModel().getWidgets();
		Iterator<AppWidgetInfo> iterator = widgets.iterator();
		// 根据所有的卡片信息构造出宽度和高度（按表格中单位构造）
		while (iterator.hasNext()) {
			AppWidgetInfo wi = iterator.next();
			// Rows are the sum of every widget's spanY because widgets are stacked one below
			// another; spans 2, 1 and 3 give a 6-row grid.
			rowcount += wi.spanY;
		}
		// With no widgets the layout is hidden instead of getting a zero-row grid.
		if (rowcount != 0) {
			cellLayout.setGridSize(cellLayout.getCountX(), rowcount);
		} else {
			cellLayout.setVisibility(View.GONE);
		}
		// 排列所有的卡片
		CustomWidgetManager.getInstance().updateRowCount(launcher);
	}

	@Override
	public CellLayout getContainedCellLayout() {
		return cellLayout;
	}

	@Override
	public View getContainerView() {
		return this;
	}

	/**
	 * shouldDown lowers scrollY by the dimension, otherwise raises it, over 60 ms; from scrollY
	 * 300 with distance 100, shouldDown ends at 200.
	 */
	public void scrollWidgets(boolean shouldDown) {
		int scrollY = scrollView.getScrollY();
		int distance = (int) getResources().getDimension(
				R.dimen.widget_scroll_area_distance);
		scroller.startScroll(0, scrollY, 0, shouldDown ? -distance : distance,
				60);
		scrollView.post(scrollRunnable);
	}

	/**
	 * Posted so fullScroll runs after pending layout passes, letting it reach the bottom of newly
	 * added content.
	 */
	public void scrollToBottom() {
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
}
