/*
 * Edit panel listing the left screen's widgets, where the user can reorder them by drag, remove
 * one, or open the full widget list. On attach, a background thread builds WidgetItem entries from
 * CustomWidgetManager's views, and the main-thread handler pushes them to WidgetEditAdapter. A
 * drop reorders mItemList, then the handler refreshes the list and rewrites each widget's cellY so
 * widgets stack in the new order, saving each one through LauncherModel. mItemList is shared
 * between threads and is changed under the view's monitor.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bridera.launcher.R;
import com.bridera.launcher.base.annotations.KeepClass;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.InnerContentView;
import com.bridera.launcher.ui.widget.AppWidgetInfo;
import com.bridera.launcher.ui.widget.LauncherAppWidgetHostView;
import com.bridera.launcher.ui.widget.WidgetProviderInfo;
import com.bridera.launcher.util.BitmapCompressor;

import java.util.ArrayList;

@KeepClass
public class WidgetEditView extends LinearLayout implements InnerContentView.OnAttachListener {
	private WidgetEditAdapter myAdapter;
	private ArrayList<WidgetProviderInfo> mWidgetInfoList = new ArrayList<WidgetProviderInfo>();
	private ArrayList<WidgetItem> mItemList = new ArrayList<WidgetItem>();
	private final PackageManager mPm;
	private Launcher mLauncher;
	private View mEditView;
	/**
	 * Both messages refresh the adapter; REFRESH_BY_DRAG also writes the new order back to the
	 * left screen.
	 */
	private static final int READ_FROM_LEFT = 1;
	private static final int REFRESH_BY_DRAG = 2;
	/**
	 * Bound to the main looper so adapter and layout changes run on the UI thread even when sent
	 * from the loader thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case READ_FROM_LEFT:
				refreshView();
				break;
			case REFRESH_BY_DRAG:
				refreshView();
				refreshLeftScreenWidgetOrder();
				break;
			}
		}
	};
	private ItemDragableListView.OnDropListener mDropListener = new ItemDragableListView.OnDropListener() {
		@Override
		public void onDrop(int from, int to) {
			// Example: [A, B, C] dropped from 0 to 2 removes A to give [B, C], then inserts at 2
			// for [B, C, A].
			if (from != to) {
				synchronized (WidgetEditView.this) {
					WidgetItem temp = mItemList.get(from);
					mItemList.remove(temp);
					mItemList.add(to, temp);
				}
				mHandler.sendEmptyMessage(REFRESH_BY_DRAG);
			}
		}
	};

	public WidgetEditView(Context context) {
		super(context);
		mLauncher = (Launcher) context;
		mPm = mLauncher.getPackageManager();
		initView();
	}

	private void initView() {
		mEditView = mLauncher.getInflater().inflate(R.layout.widgets_edit_view,
				null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mEditView, params);
		LinearLayout title = (LinearLayout) mEditView
				.findViewById(R.id.edit_head_inner);
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLauncher.clearAlertContent(true);
			}
		});
		final ItemDragableListView listView = (ItemDragableListView) mEditView
				.findViewById(R.id.widget_edit_listview);
		final View footerView = mLauncher.getInflater().inflate(
				R.layout.widget_edit_add_view, null);
		LinearLayout editAddBtn = (LinearLayout) footerView
				.findViewById(R.id.edit_add_btn);
		editAddBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLauncher.clearAlertContent(false);
				mLauncher.fillAlertContent(Launcher.AlertContentType.WIDGET_ALL, false);
			}
		});
		// The footer is not selectable and is added before setAdapter, which older ListView
		// versions require.
		listView.addFooterView(footerView, null, false);
		myAdapter = new WidgetEditAdapter(mLauncher, false,
				new WidgetEditAdapter.OnWidgetClickListener() {
					@Override
					public void onItemClick(Object data) {
						// The entry leaves the edit list first, then the matching widget is taken
						// off the left screen.
						removeOneInstalledWidget((WidgetProviderInfo) data);
						removeOneWidgetInLeftScreen((WidgetProviderInfo) data);
					}
				});
		listView.setAdapter(myAdapter);
		listView.setOnDropListener(mDropListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// When scrolling stops, selecting the first visible position snaps that row to the
				// top edge.
				if (scrollState == SCROLL_STATE_IDLE) {
					int index = listView.getFirstVisiblePosition();
					listView.setSelection(index);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void getListFromLeftScreen() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<View> viewList = new ArrayList<View>(
						CustomWidgetManager.getInstance().getCustomViews(
								mLauncher));
				// Filled under the view's lock, as the main thread's drops, removals and
				// refreshView read and change the same list.
				synchronized (WidgetEditView.this) {
					if (viewList != null && viewList.size() > 0) {
						if (mItemList != null && mItemList.size() > 0) {
							mItemList.clear();
						}
						for (View view : viewList) {
							WidgetProviderInfo providerInfo = ((LauncherAppWidgetHostView) view)
									.getLauncherAppWidgetProviderInfo();
							WidgetItem widgetItem = new WidgetItem();
							widgetItem.providerInfo = providerInfo;
							// Only builtin widgets are marked visible.
							if (!providerInfo.builtin) {
								widgetItem.visible = false;
							} else {
								widgetItem.visible = true;
							}
							// Builtin widgets and slow devices use the provider's own label;
							// others use the owning app's label, and a missing package leaves the
							// label unset.
							if (providerInfo.builtin
									|| BitmapCompressor.isSlowDevice()) {
								widgetItem.label = providerInfo.loadLabel(mPm);
							} else {
								try {
									ApplicationInfo pAppInfo = mPm
											.getApplicationInfo(providerInfo
													.provider.getPackageName(),
													PackageManager.GET_META_DATA);
									widgetItem.label = (String) mPm
											.getApplicationLabel(pAppInfo);
								} catch (PackageManager.NameNotFoundException e) {
								}
							}
							widgetItem.spanX = providerInfo
									.getSpanX(mLauncher);
							widgetItem.spanY = providerInfo
									.getSpanY(mLauncher);
							mItemList.add(widgetItem);
						}
					}
				}
				// Sent even when no views were found, in which case the previous mItemList is
				// shown unchanged.
				mHandler.sendEmptyMessage(READ_FROM_LEFT);
			}
		}.start();
	}

	private synchronized void refreshView() {
		myAdapter.setItems(mItemList);
		myAdapter.notifyDataSetChanged();
	}

	public synchronized void removeOneInstalledWidget(WidgetProviderInfo data) {
		if (mItemList != null && mItemList.size() > 0) {
			int index = 0;
			for (WidgetItem itemInfo : mItemList) {
				if (data.equals(itemInfo.providerInfo)) {
					index = mItemList.indexOf(itemInfo);
					break;
				}
			}
			mItemList.remove(index);
		}
		mHandler.sendEmptyMessage(READ_FROM_LEFT);
	}

	/**
	 * Returns after the first view whose provider equals the given one, so only one instance is
	 * removed when several share a provider.
	 */
	public synchronized void removeOneWidgetInLeftScreen(
			WidgetProviderInfo providerInfo) {
		ArrayList<View> customViews = CustomWidgetManager.getInstance()
				.getCustomViews(mLauncher);
		if (customViews != null && customViews.size() > 0) {
			for (View view : customViews) {
				WidgetProviderInfo local = ((LauncherAppWidgetHostView) view)
						.getLauncherAppWidgetProviderInfo();
				if (providerInfo.equals(local)) {
					CustomWidgetManager
							.getInstance()
							.removeCustomWidget(
									mLauncher,
									(AppWidgetInfo) ((LauncherAppWidgetHostView) view)
											.getTag());
					return;
				}
			}
		}
	}

	/**
	 * Walks items in list order and places each matching view directly below the previous one;
	 * spans 2, 1 and 3 give cellY 0, 2 and 3.
	 */
	private synchronized void refreshLeftScreenWidgetOrder() {
		if (mItemList != null && mItemList.size() > 0) {
			ArrayList<View> customViews = CustomWidgetManager.getInstance()
					.getCustomViews(mLauncher);
			int rowSpanStart = 0;
			int rowSpanSpan = 0;
			for (WidgetItem itemInfo : mItemList) {
				for (View view : customViews) {
					if (itemInfo.providerInfo.equals(((LauncherAppWidgetHostView) view)
							.getLauncherAppWidgetProviderInfo())) {
						CellLayout.CellLayoutParams params = (CellLayout.CellLayoutParams) view
								.getLayoutParams();
						ItemInfo tag = (ItemInfo) view.getTag();
						// The new start is the previous start plus the previous span, and it is
						// written to the layout params, the tag and the running start at once.
						params.cellY = rowSpanStart = tag.cellY = rowSpanStart + rowSpanSpan;
						rowSpanSpan = tag.spanY;
						view.requestLayout();
						LauncherModel.updateItemInfo(mLauncher, tag, tag.container,
								tag.screenId, tag.cellX,
								tag.cellY, tag.spanX,
								tag.spanY);
					}
				}
			}
		}
	}

	/**
	 * Reloads the list from the left screen whenever the panel is attached to the content.
	 */
	@Override
	public void onAttatchToContent() {
		getListFromLeftScreen();
	}
}
