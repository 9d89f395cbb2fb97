/*
 * Shows frozen apps as a grid of bubbles in a CellLayout and switches it among three list modes: a
 * one-time suggestion list, the plain frozen list, and an edit list for adding and removing apps.
 * Loads, freeze-mode switches, reflows and list updates from the apps page all arrive as uiHandler
 * messages, and the handler ignores them while the fragment is detached. frozenApps is the working
 * list that each renderer's show() clears and refills from FrozenAppDB, from prefs or from
 * suggestions, then lays out by index in a five-column grid. Freeze and unfreeze calls to
 * FrozenManager report back through callbacks that post to uiHandler, which then runs the cover,
 * uncover and fade animations.
 */
package com.bridera.launcher.Frozen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.R;
import com.bridera.launcher.allapps.AppListLoader;
import com.bridera.launcher.biz.process.WhiteListManager;
import com.bridera.launcher.main.FreezeActivity;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.Workspace;
import com.bridera.launcher.model.AddMoreInfo;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.model.GridMetrics;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.receiver.LauncherCommonReceiver;
import com.bridera.launcher.ui.anim.AnimatorFactory;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.launcher.util.BitmapCompressor;
import com.bridera.launcher.util.GridMetricsProvider;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.process.RunningProcessManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FreezeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Pref key for the set of package names saved when freeze mode is turned off;
	 * loadFrozenAppsFromPrefs reads it back.
	 */
	private static final String KEY_FREEZE_APPS = "KEY_FREEZE_APPS";
	/**
	 * Values stored in listMode; -1 means no list has been built yet, at construction and again
	 * after onDetach.
	 */
	private static final int LIST_MODE_SUGGEST_LIST = 0;
	private static final int LIST_MODE_EDIT_LIST = 1;
	private static final int LIST_MODE_PLAIN_LIST = 2;
	/**
	 * Message codes for uiHandler; every sender removes queued messages of the same code first, so
	 * only the latest of each kind runs.
	 */
	private static final int MSG_LOAD_APPS = 0;
	private static final int MSG_SWITCH_FREEZE = 1;
	private static final int MSG_REFLOW = 2;
	private static final int MSG_SET_LIST = 3;
	/**
	 * Grid width in cells; ensureRowCount derives the row count from it.
	 */
	private static final int MAX_COLUMNS = 5;
	/**
	 * Passed with MSG_REFLOW after an edit-mode removal, where reflowItems uses it as the move
	 * animation's duration in milliseconds.
	 */
	private static final int ADD_ALPHA_ANIM_TIME = 230;

	/**
	 * Set in onAttach and used to build bubble views and badge icons.
	 */
	private Context context;
	//logical elements
	private SuggestionRenderer suggestionRenderer = new SuggestionRenderer();
	private FrozenListRenderer frozenListRenderer = new FrozenListRenderer();
	private FrozenListPopulator frozenListPopulator = new FrozenListPopulator();
	private EmptyStateHelper emptyStateHelper = new EmptyStateHelper();
	//app lists
	private List<AppInfo> frozenApps = new ArrayList<>();
	/**
	 * Apps handed in by updateFrozenList; FrozenListPopulator merges them into frozenApps and then
	 * clears this list.
	 */
	private List<AppInfo> pendingApps = new ArrayList<>();
	/**
	 * Scratch list of items being frozen; createBubble leaves these uncovered so coverApps can
	 * animate their covers afterwards.
	 */
	private List<AppInfo> selectedApps = new ArrayList<>();
	/**
	 * Maps an item's id to a generated view id, so the same item keeps the same view id each time
	 * the grid is rebuilt.
	 */
	private HashMap<Integer, Integer> viewIdMap = new HashMap<>();
	//state
	private int listMode = -1;
	/**
	 * Checked by uiHandler and by animation end callbacks so that nothing touches the views after
	 * onDetach.
	 */
	private boolean attached = false;
	/**
	 * Blocks a second app launch from the list until onPause resets it.
	 */
	private boolean launching = false;
	/**
	 * Keeps the edit list to a single add-more tile when several removals each try to add it.
	 */
	private boolean addMoreShown = false;
	//views
	private View headerView;
	private TextView titleView;
	private ScrollView scrollView;
	private TextView disableTipView;
	private CellLayout cellLayout;
	private View emptyTipView;
	private View suggestActionView;
	private Button suggestButton;
	private TextView skipSuggestView;
	private TextView editButton;
	private TextView doneButton;
	private ImageView addAppsButton;
	private TextView emptyMsgView;
	//model and data
	private GridMetrics gridMetrics;
	private LauncherCommonPrefs settings;
	/**
	 * Handler.dispatchMessage handles both messages and posted Runnables, so overriding it here
	 * drops everything sent to this handler while detached.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (attached)
				super.dispatchMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Suggestions appear only when freeze mode is on, the suggestions flag is still
				// false, and the DB holds no frozen apps; in every other case the plain list is
				// shown and the flag is set, so suggestions never come back.
				case MSG_LOAD_APPS: {
					boolean freezeEnabled = settings.getBoolean("KEY_FREEZE_MODE_ENBLED", true);
					boolean suggestionsShown = settings.getBoolean("KEY_FREEZE_PAGE_SUG_APPS_SHOWN", false);
					if (freezeEnabled)
						loadFrozenApps(getContext(), frozenApps);

					if (!suggestionsShown && freezeEnabled && frozenApps.size() == 0) {
						suggestionRenderer.show();
					} else {
						frozenListRenderer.show();
						settings.putBoolean("KEY_FREEZE_PAGE_SUG_APPS_SHOWN", true);
					}
					break;
				}
				case MSG_SWITCH_FREEZE: {
					// arg1 is 1 for enabled and 0 for disabled, as set by prefsListener.
					boolean freezeEnabled = (msg.arg1 == 1);
					applyFreezeMode(freezeEnabled);
					break;
				}
				case MSG_REFLOW: {
					int delay = msg.arg1;
					// Sent by scheduleRunnable: arg1 carries the animation duration and obj
					// carries the callback to run after the reflow.
					Runnable callback = (Runnable) msg.obj;
					reflowItems(callback, delay);
					break;
				}
				// Replaces pendingApps with the list from updateFrozenList and rebuilds the edit
				// list with them at the front. applyRemovals must come after the rebuild because
				// it reads frozenApps as the populator leaves it.
				case MSG_SET_LIST: {
					pendingApps.clear();
					pendingApps.addAll((List<AppInfo>) msg.obj);
					frozenListPopulator.show();
					scrollToEdge(true);
					applyRemovals();
					break;
				}
			}
		}
	};
	//prefs
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences
			.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Only the freeze-mode key is forwarded, and a queued switch is replaced, so rapid
			// toggles end with just the last value applied.
			if ("KEY_FREEZE_MODE_ENBLED".equals(key)) {
				boolean freezeEnabled = settings.getBoolean("KEY_FREEZE_MODE_ENBLED", true);
				Message msg = Message.obtain();
				msg.what = MSG_SWITCH_FREEZE;
				msg.arg1 = freezeEnabled ? 1 : 0;
				uiHandler.removeMessages(MSG_SWITCH_FREEZE);
				uiHandler.sendMessage(msg);
			}
		}
	};
	//listeners
	private LauncherCore.UnlockListener unlockListener = new LauncherCore.UnlockListener() {
		@Override
		public void onUnlock() {
			// One-shot: the listener removes itself before queuing a reload, so the list rebuilds
			// once per unlock.
			LauncherCore.getInstance().removeUnlockListener(this);
			uiHandler.removeMessages(MSG_LOAD_APPS);
			uiHandler.sendEmptyMessage(MSG_LOAD_APPS);
		}
	};
	/**
	 * A screen-off event arms unlockListener, so the list reloads after the next unlock; a launch
	 * from the list arms it the same way.
	 */
	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				// register on screen off
				LauncherCore.getInstance().addUnlockListener(unlockListener);
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are needed before onCreateView, because bindViews reads settings and
		// createBubbleView reads gridMetrics.
		gridMetrics = GridMetricsProvider.getGridMetrics(getContext());
		settings = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.freeze_content, container, false);
		bindViews(root);
		// The first load is queued, not run inline, so it runs after onCreateView returns and the
		// views are in place; onAttach has already set attached.
		uiHandler.removeMessages(MSG_LOAD_APPS);
		uiHandler.sendEmptyMessage(MSG_LOAD_APPS);
		return root;
	}

	private void bindViews(View container) {
		// Initial look follows freeze mode: when it is off the header is hidden, the disabled tip
		// is shown and the grid drawn at half alpha.
		boolean freezeEnabled = settings.getBoolean("KEY_FREEZE_MODE_ENBLED", true);
		headerView = container.findViewById(R.id.freeze_content_header);
		headerView.setVisibility(freezeEnabled ? View.VISIBLE : View.INVISIBLE);

		titleView = (TextView) container.findViewById(R.id.freeze_content_title);
		scrollView = (ScrollView) container.findViewById(R.id.freeze_content_scroller);

		disableTipView = (TextView) container.findViewById(R.id.freeze_disable_tip);
		disableTipView.setText(BitmapCompressor.appendIcon(getResources().getString(R.string
						.freeze_disabled_1),
				1.0f,
				getResources().getDrawable(R.drawable.icon_off_104)));
		disableTipView.setVisibility(freezeEnabled ? View.GONE : View.VISIBLE);

		cellLayout = (CellLayout) container.findViewById(R.id.freeze_apps_content);
		cellLayout.setCellDimensions(-1, getContext().getResources().getDimensionPixelOffset(R.dimen
				.froze_item_cell_size), 0, getContext().getResources()
				.getDimensionPixelOffset(R.dimen.froze_item_vertical_gap));
		// The grid starts with one row; ensureRowCount resizes it as items are added.
		cellLayout.setGridSize(MAX_COLUMNS, 1);
		cellLayout.setRootOfWorkspace(false);
		cellLayout.setScrollable(true);
		cellLayout.setAlpha(freezeEnabled ? 1.0f : 0.5f);

		emptyTipView = container.findViewById(R.id.freeze_list_empty_tip);
		addAppsButton = (ImageView) container.findViewById(R.id.freeze_adding_apps);
		emptyMsgView = (TextView) container.findViewById(R.id.freeze_list_empty_msg);
		emptyMsgView.setText(BitmapCompressor.appendIcon(getResources().getString(R.string.freeze_adding), 0.3f, getResources().getDrawable(R.drawable.icon_add_120)));

		suggestActionView = container.findViewById(R.id.sug_apps_action);
		suggestButton = (Button) container.findViewById(R.id.freeze_sug_apps);
		skipSuggestView = (TextView) container.findViewById(R.id.skip_sug_apps);
		editButton = (TextView) container.findViewById(R.id.edit_freeze);
		doneButton = (TextView) container.findViewById(R.id.edit_done);
		suggestButton.setOnClickListener(this);
		skipSuggestView.setOnClickListener(this);
		editButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		addAppsButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so pref changes are only handled while the
		// fragment is resumed.
		settings.registerListener(prefsListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops every queued message so nothing rebuilds the views while paused; clearing
		// launching lets a list tap launch again after returning.
		uiHandler.removeMessages(MSG_LOAD_APPS);
		uiHandler.removeMessages(MSG_SWITCH_FREEZE);
		uiHandler.removeMessages(MSG_REFLOW);
		uiHandler.removeMessages(MSG_SET_LIST);
		launching = false;
		settings.unregisterListener(prefsListener);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Set before anything can post to uiHandler, since the handler discards messages while
		// this is false.
		attached = true;
		this.context = context;
		LauncherCommonReceiver.registerReceiver(Intent.ACTION_SCREEN_OFF, screenOffReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;
		// Reset so no list mode is active until the next load builds a list.
		listMode = -1;
		LauncherCommonReceiver.unregisterReceiver(Intent.ACTION_SCREEN_OFF, screenOffReceiver);
		// Uses reflection to clear Fragment's private mChildFragmentManager field; if the field is
		// missing or cannot be written, the failure is rethrown as a RuntimeException.
		try {
			Field mChildFragmentManager = Fragment.class.getDeclaredField
					("mChildFragmentManager");
			mChildFragmentManager.setAccessible(true);
			mChildFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns true only when leaving edit mode, which rebuilds the plain list and scrolls to the
	 * top; in any other mode the back press is not handled here.
	 */
	public boolean handleBack() {
		if (listMode == LIST_MODE_EDIT_LIST) {
			scrollToEdge(true);
			frozenListRenderer.show();
			return true;
		}
		return false;
	}

	public void updateFrozenList(List<? extends AppInfo> selectedItems) {
		// Copied into a new ArrayList so the queued message holds its own list, separate from the
		// caller's.
		Message msg = Message.obtain(uiHandler, MSG_SET_LIST, new ArrayList<>
				(selectedItems));
		uiHandler.removeMessages(MSG_SET_LIST);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Posted to the ScrollView so the scroll runs after the newly added bubbles have been laid
	 * out.
	 */
	private void scrollToEdge(final boolean top) {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(top ? View.FOCUS_UP : View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Puts a badge in the bubble's top-right extra-view slot and returns it, so a caller can
	 * attach the same view again later.
	 */
	private ImageView addIconToBubble(CompoundBubbleView bubble, int srcRes) {
		ImageView iw = new ImageView(context);
		iw.setImageDrawable(context.getResources().getDrawable(srcRes));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout
				.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
		bubble.setExtraView(iw, lp);
		return iw;
	}

	private void ensureRowCount(int childCount) {
		// Rows are (n-1)/5+1: 5 items give 1 row, 6 give 2, and 0 gives 1 because Java integer
		// division truncates -1/5 to 0. The grid is resized only when the row count changes.
		if ((childCount - 1) / MAX_COLUMNS + 1 != cellLayout.getCountY()) {
			cellLayout.setGridSize(MAX_COLUMNS, (childCount - 1) / MAX_COLUMNS + 1);
		}
	}

	private void placeItem(View bubble, int index) {
		ItemInfo info = (ItemInfo) bubble.getTag();
		// Row-major placement: with 5 columns, index 7 goes to (2,1). The cell is also written
		// into the tag, and reflowItems relies on it.
		info.cellX = index % cellLayout.getCountX();
		info.cellY = index / cellLayout.getCountX();
		CellLayout.CellLayoutParams lp = new CellLayout.CellLayoutParams(info
				.cellX, info.cellY, 1, 1);
		cellLayout.addViewToCellLayout(bubble, -1, getViewId(info), lp, true);
	}

	/**
	 * The add-more tile goes in the slot right after the last frozen app, and only when
	 * FrozenAppUtils reports that apps are still available to freeze. For example, 5 apps put it
	 * at index 5, cell (0,1), with 2 rows.
	 */
	private void addAddMoreButton() {
		ArrayList<AppInfo> apps = new ArrayList<>(frozenApps);
		if (FrozenAppUtils.hasFreezableApps(getContext(), apps)) {
			addMoreShown = true;
			int count = frozenApps.size();
			AddMoreInfo lastSlot = new AddMoreInfo();
			lastSlot.cellX = count % cellLayout.getCountX();
			lastSlot.cellY = count / cellLayout.getCountX();

			final CompoundBubbleView bubble = createBubbleView();
			bubble.setIconDrawable(getResources().getDrawable(R.drawable.icon_add_120), bubble.getIconHeight());
			bubble.setText(getResources().getString(R.string.add_more_apps));
			bubble.setTag(lastSlot);
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					StatsManager.reportAction(398059);
					((FreezeActivity) getActivity()).showAppsPage(2, frozenApps);
				}
			});
			ensureRowCount(count + 1);
			placeItem(bubble, count);
		}
	}

	/**
	 * The tag is the list item itself; click handlers and the cover/reflow loops read it back.
	 * When showCover is true, the cover shows at once unless the item is in selectedApps.
	 */
	private CompoundBubbleView createBubble(FrozenListItem item, boolean showCover) {
		CompoundBubbleView bubble = createBubbleView();
		bubble.bindItemInfo(item);
		bubble.setTag(item);
		// Apps still in selectedApps start uncovered; coverApps covers them afterwards.
		if (showCover && !containsApp(selectedApps, item, false)) {
			bubble.showCover();
		}
		return bubble;
	}

	/**
	 * Shared look for every bubble: text color, icon metrics, drawable padding and top-centred
	 * gravity.
	 */
	private CompoundBubbleView createBubbleView() {
		CompoundBubbleView bubble = new CompoundBubbleView(getContext(), 4);
		bubble.setTextColor(context.getResources().getColor(R.color
				.freeze_item_color));
		bubble.setFocusable(true);
		bubble.setIconMetrics(gridMetrics.iconSizePx, gridMetrics.iconTextSizePx);
		bubble.setCompoundDrawablePadding((int) context.getResources()
				.getDimension(R.dimen.froze_item_drawable_padding));
		bubble.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		return bubble;
	}

	/**
	 * Suggests recently used apps: recent components are matched against installed apps by
	 * component name, and packages that WhiteListManager protects for the FROZEN scene are
	 * skipped.
	 */
	private void loadSuggestedApps(List<AppInfo> buffer) {
		buffer.clear();
		AppListLoader loader = new AppListLoader(getContext(), null);
		List<AppInfo> apps = new ArrayList<>();
		apps.addAll(loader.getAllApps());
		List<ComponentName> runningItems;
		// Lollipop and later ask the RunningProcessManager instance for recent components; older
		// releases use the static recent-task query.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			runningItems = RunningProcessManager.getInstance().getRecentComponents(0xFFFF, false);
		} else {
			runningItems = RunningProcessManager.queryRecentTaskComponents(0xFFFF, false, false, false);
		}
		if (runningItems != null) {
			// Reversed before matching, so suggestions come out in the opposite order from the one
			// the process query returned.
			Collections.reverse(runningItems);
			for (ComponentName cn : runningItems) {
				// The check runs before each component, so matching stops once the buffer holds
				// more than 12 items.
				if (buffer.size() > 12) {
					break;
				}
				for (AppInfo ai : apps) {
					ComponentName info = ai != null ? ai.componentName : null;
					if (info != null && info.equals(cn) && !WhiteListManager.getInstance
							().isProtected(WhiteListManager.KillScene.FROZEN,
									cn.getPackageName())) {
						buffer.add(new FrozenListItem(ai, 0));
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the buffer from FrozenAppDB records in every state, matching installed apps by
	 * package name. A package with several launchable components therefore adds one item per
	 * component, and results follow the DB's order.
	 */
	public static void loadFrozenApps(Context context, List<AppInfo> buffer) {
		buffer.clear();
		AppListLoader loader = new AppListLoader(context, null);
		List<AppInfo> apps = new ArrayList<>();
		apps.addAll(loader.getAllApps());
		List<FrozenAppInfo> frozenItems = FrozenAppDB.getInstance(context).getFrozenApps(FrozenAppDB.STATE_ALL);
		if (frozenItems != null) {
			for (FrozenAppInfo fi : frozenItems) {
				for (AppInfo ai : apps) {
					ComponentName info = ai != null ? ai.componentName : null;
					if (info != null && info.getPackageName().equals(fi.packageName)) {
						buffer.add(new FrozenListItem(ai, fi, 2));
					}
				}
			}
		}
	}

	/**
	 * Same matching as loadFrozenApps, but the package names come from the KEY_FREEZE_APPS
	 * snapshot in prefs, so results follow the stored set's iteration order; a missing key leaves
	 * the list empty.
	 */
	public void loadFrozenAppsFromPrefs(Context context, List<AppInfo> frozenAppsCache) {
		frozenAppsCache.clear();
		AppListLoader loader = new AppListLoader(context, null);
		List<AppInfo> apps = new ArrayList<>();
		apps.addAll(loader.getAllApps());
		Set<String> frozenItems = settings.getStringSet(KEY_FREEZE_APPS, (Set<String>) null);
		if (frozenItems != null) {
			for (String item : frozenItems) {
				for (AppInfo ai : apps) {
					ComponentName info = ai != null ? ai.componentName : null;
					if (info != null && info.getPackageName().equals(item)) {
						frozenAppsCache.add(new FrozenListItem(ai, 2));
					}
				}
			}
		}
	}

	/**
	 * The stored set is copied and then cleared, so the pref ends up holding exactly the package
	 * names of frozenItems; duplicate packages collapse into one entry.
	 */
	public void saveFrozenApps(List<AppInfo> frozenItems) {
		Set<String> buffer = new HashSet<String>(settings.getStringSet(KEY_FREEZE_APPS, new HashSet<String>()));
		buffer.clear();
		for (AppInfo item : frozenItems) {
			buffer.add(item.componentName.getPackageName());
		}
		settings.putStringSet(KEY_FREEZE_APPS, buffer);
	}

	@Override
	public void onClick(View v) {
		if (v == suggestButton) {
			startFreezeAnimation();
		} else if (v == skipSuggestView) {
			frozenListRenderer.show();
			settings.putBoolean("KEY_FREEZE_PAGE_SUG_APPS_SHOWN", true);
		} else if (v == editButton) {
			StatsManager.reportAction(398057);
			frozenListPopulator.show();
			scrollToEdge(false);
		} else if (v == doneButton) {
			frozenListRenderer.show();
			scrollToEdge(true);
		} else if (v == addAppsButton) {
			((FreezeActivity) getActivity()).showAppsPage(2, frozenApps);
		}
	}

	/**
	 * The switch stays unclickable until the transition's final callback makes it clickable again.
	 * Enabling reloads the prefs snapshot, freezes those apps and then animates the list in.
	 */
	public void applyFreezeMode(boolean freezeEnabled) {
		final View freezeSwitch = ((FreezeActivity) getActivity()).getFreezeSwitch();
		freezeSwitch.setClickable(false);
		if (freezeEnabled) {
			loadFrozenAppsFromPrefs(getContext(), frozenApps);
			FrozenManager.getInstance(getContext()).freezeApps(frozenApps, new Runnable() {
				@Override
				public void run() {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							showEmptyAnimated();
						}
					});
				}
			});
		} else {
			// With suggestions on screen there is no frozen list to unfreeze, so the suggestions
			// are dropped and the plain list is shown without animation.
			if (listMode == LIST_MODE_SUGGEST_LIST) {
				frozenApps.clear();
				frozenListRenderer.show();
				freezeSwitch.setClickable(true);
			} else {
				loadFrozenApps(getContext(), frozenApps);
				// The DB list is saved to prefs so that turning freeze mode back on can restore it
				// through loadFrozenAppsFromPrefs.
				saveFrozenApps(frozenApps);
				if (listMode == LIST_MODE_EDIT_LIST) {
					removeEditBubbles();
				}
				if (frozenApps.size() != 0) {
					FrozenManager.getInstance(getContext()).clearTasks();
					FrozenManager.getInstance(getContext()).unfreezeApps(frozenApps, new Runnable() {
						@Override
						public void run() {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									showListAnimated();
								}
							});
						}
					});
				} else {
					showListAnimated();
				}
			}
		}
	}

	/**
	 * Runs when the suggestion fade ends. It keeps only the ticked suggestions, removes unticked
	 * bubbles, closes the gaps over 500 ms, then freezes the kept apps in reverse list order and
	 * shows the list 100 ms after FrozenManager reports back.
	 */
	private void freezeSelected() {
		headerView.setVisibility(View.INVISIBLE);
		suggestActionView.setVisibility(View.INVISIBLE);
		selectedApps.clear();
		for (int i = 0; i < frozenApps.size(); i++) {
			FrozenListItem ai = (FrozenListItem) frozenApps.get(i);
			if (ai.visible) {
				selectedApps.add(ai);
			}
		}
		frozenApps.clear();
		frozenApps.addAll(selectedApps);

		// The count is taken before any removal, so the loop visits every original cell position.
		int childCount = cellLayout.getShortcutAndWidgetContainer().getChildCount();
		final Runnable finishRunnable = new Runnable() {
			@Override
			public void run() {
				Collections.reverse(selectedApps);
				FrozenManager.getInstance(getContext()).freezeApps(selectedApps, new Runnable() {
					@Override
					public void run() {
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (attached) {
									showListAfterFreeze();
								}
							}
						}, 100L);
					}
				});
			}
		};

		for (int i = 0; i < childCount; i++) {
			int x = i % cellLayout.getCountX();
			int y = i / cellLayout.getCountX();
			View child = cellLayout.getChildAt(x, y);
			if (child != null) {
				FrozenListItem ai = (FrozenListItem) child.getTag();
				if (ai != null && !ai.visible) {
					cellLayout.removeView(child);
				}
			}
		}
		scheduleRunnable(finishRunnable, 500);
	}

	/**
	 * Freezes every item in the rebuilt edit list whose frozen flag is false, such as apps just
	 * added. If there are none, it only rebuilds. Otherwise, once freezing ends, the rebuild
	 * leaves those items uncovered because they are still in selectedApps, and coverApps then
	 * animates their covers.
	 */
	private void applyRemovals() {
		selectedApps.clear();
		for (AppInfo ai : frozenApps) {
			if (!ai.frozen) {
				selectedApps.add(ai);
			}
		}
		if (selectedApps.size() == 0) {
			frozenListPopulator.show();
		} else {
			Collections.reverse(selectedApps);
			FrozenManager.getInstance(getContext()).freezeApps(selectedApps, new Runnable() {
				@Override
				public void run() {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							frozenListPopulator.show();
							coverApps(selectedApps);
							selectedApps.clear();
						}
					});
				}
			});
		}
	}

	private void coverApps(List<AppInfo> apps) {
		coverBubbles(apps, null);
	}

	/**
	 * Walks cells from last to first and covers app bubbles that are in apps, or every app bubble
	 * when apps is null; the add-more tile is never covered. The callback is attached only to the
	 * bubble at cell 0. If cell 0 is empty, the callback runs at once.
	 */
	private void coverBubbles(List<AppInfo> apps, Runnable callback) {
		Runnable lastCallback = null;
		int childCount = cellLayout.getShortcutAndWidgetContainer().getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			int x = i % cellLayout.getCountX();
			int y = i / cellLayout.getCountX();
			CompoundBubbleView bubble = (CompoundBubbleView) cellLayout.getChildAt(x, y);
			if (bubble != null) {
				ItemInfo info = (ItemInfo) bubble.getTag();
				// only the first cell carries the callback
				if (i == 0) {
					lastCallback = callback;
				}
				if (!(info instanceof AddMoreInfo) && (apps == null || containsApp(apps, (AppInfo) info, false))) {
					bubble.showCoverWithCallback(lastCallback);
				}
			}
		}
		if (lastCallback == null && callback != null) {
			callback.run();
		}
	}

	/**
	 * Same walk as coverBubbles, but it removes the cover from every app bubble; the callback
	 * rides on the cell-0 bubble or runs at once if that cell is empty.
	 */
	private void uncoverBubbles(Runnable callback) {
		Runnable lastCallback = null;
		int childCount = cellLayout.getShortcutAndWidgetContainer().getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			int x = i % cellLayout.getCountX();
			int y = i / cellLayout.getCountX();
			CompoundBubbleView bubble = (CompoundBubbleView) cellLayout.getChildAt(x, y);
			if (bubble != null) {
				ItemInfo info = (ItemInfo) bubble.getTag();
				if (i == 0) {
					lastCallback = callback;
				}
				if (!(info instanceof AddMoreInfo)) {
					bubble.hideCoverWithCallback(lastCallback);
				}
			}
		}
		if (lastCallback == null && callback != null) {
			callback.run();
		}
	}

	/**
	 * Leaves edit mode's look without rebuilding: the add-more tile is removed and every other
	 * bubble loses its badge.
	 */
	private void removeEditBubbles() {
		int childCount = cellLayout.getShortcutAndWidgetContainer().getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			int x = i % cellLayout.getCountX();
			int y = i / cellLayout.getCountX();
			CompoundBubbleView bubble = (CompoundBubbleView) cellLayout.getChildAt(x, y);
			if (bubble != null) {
				ItemInfo info = (ItemInfo) bubble.getTag();
				if (info instanceof AddMoreInfo) {
					cellLayout.removeView(bubble);
				} else {
					bubble.removeExtraView();
				}
			}
		}
	}

	/**
	 * Queues reflowItems; the delay becomes the move animation's duration. A reflow still queued
	 * is replaced, and its callback is dropped with it.
	 */
	private void scheduleRunnable(Runnable callback, int delay) {
		Message msg = new Message();
		msg.what = MSG_REFLOW;
		msg.arg1 = delay;
		msg.obj = callback;
		uiHandler.removeMessages(MSG_REFLOW);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Closes gaps left by removed bubbles. For each empty cell, every child after the first hole
	 * moves back one index. Start delays are staggered by 30, 27, 24.3… ms; because delay is an
	 * int, it goes 30, 57, 81. The callback and the row-count shrink run after delay plus
	 * duration.
	 */
	private void reflowItems(final Runnable callback, final int duration) {
		int delay = 0;
		float factor = 30.0f;
		List<?> emptySlots = Workspace.getEmptyCells(cellLayout, false);
		// Adding the empty cells to the child count makes the scan reach every grid position up to
		// the last occupied one.
		int childCount = cellLayout.getShortcutAndWidgetContainer().getChildCount() + emptySlots.size();
		for (int n = 0; n < emptySlots.size(); n++) {
			int holeX = -1;
			int holeY = -1;
			for (int i = 0; i < childCount; i++) {
				int x = i % cellLayout.getCountX();
				int y = i / cellLayout.getCountX();
				View child = cellLayout.getChildAt(x, y);
				if (child == null && holeX == -1 && holeY == -1) {
					// first empty cell; every item after it moves back by one
					holeX = x;
					holeY = y;
					continue;
				} else if (child == null || holeX == -1 || holeY == -1) {
					continue;
				}
				CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) child.getLayoutParams();
				ItemInfo info = (ItemInfo) child.getTag();
				// Index comes from the layout params. With 5 columns, a child at (0,1) is index 5
				// and moves to index 4, which is (4,0).
				int index = lp.cellX + lp.cellY * cellLayout.getCountX();
				lp.cellX = info.cellX = (index - 1) % cellLayout.getCountX();
				lp.cellY = info.cellY = (index - 1) / cellLayout.getCountX();
				// The stagger grows only when an animation actually started, so children that did
				// not move add no delay.
				if (cellLayout.animateChildToPosition(child, lp.cellX, lp.cellY, duration, delay, true, true)) {
					delay += factor;
					factor *= 0.9f;
				}
			}
		}
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.run();
				}
				ensureRowCount(cellLayout.getShortcutAndWidgetContainer().getChildCount());
			}
		}, delay + duration);
	}

	/**
	 * The long item id is narrowed to an int key, and a view id is generated the first time each
	 * key is seen.
	 */
	public int getViewId(ItemInfo info) {
		int id = (int) info.id;
		if (viewIdMap.containsKey(id)) {
			return viewIdMap.get(id);
		} else {
			id = Launcher.generateViewId();
			viewIdMap.put((int) info.id, id);
			return id;
		}
	}

	/**
	 * Matches by component name only; when remove is true, only the first match is removed.
	 */
	private boolean containsApp(List<AppInfo> list, AppInfo info, boolean remove) {
		Iterator<AppInfo> it = list.iterator();
		while (it.hasNext()) {
			AppInfo ai = it.next();
			if (ai.componentName.equals(info.componentName)) {
				if (remove) it.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the tap on the suggest button. Over 500 ms the header, the action row and unticked
	 * bubbles fade out, and ticked bubbles lose their checkmark. freezeSelected runs at the end
	 * only if the fragment is still attached.
	 */
	private void startFreezeAnimation() {
		AnimatorSet as = AnimatorFactory.createAnimatorSet();
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(headerView, "alpha", 1f, 0f);
		ObjectAnimator oa2 = ObjectAnimator.ofFloat(suggestActionView, "alpha", 1f, 0f);
		as.play(oa1);
		as.play(oa2);
		// set up all items
		int childCount = cellLayout.getShortcutAndWidgetContainer().getChildCount();
		for (int i = 0; i < childCount; i++) {
			int x = i % cellLayout.getCountX();
			int y = i / cellLayout.getCountX();
			View child = cellLayout.getChildAt(x, y);
			if (child != null) {
				FrozenListItem ai = (FrozenListItem) child.getTag();
				if (ai != null) {
					if (!ai.visible) {
						ObjectAnimator alpha = ObjectAnimator.ofFloat(child, "alpha", 1f, 0f);
						as.play(alpha);
					} else {
						((CompoundBubbleView) child).removeExtraView();
					}
				}
			}
		}
		as.setDuration(500L);
		as.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (attached) {
					freezeSelected();
				}
			}
		});
		as.start();
	}

	/**
	 * Switches the header to the frozen-list look, covers the just-frozen apps and marks
	 * suggestions as shown. The header fades in after a 500 ms delay, and the plain list is then
	 * rebuilt from the DB.
	 */
	private void showListAfterFreeze() {
		titleView.setText(getResources().getString(R.string.freeze_list_title));
		editButton.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.GONE);
		suggestActionView.setVisibility(View.GONE);
		coverApps(selectedApps);
		selectedApps.clear();
		settings.putBoolean("KEY_FREEZE_PAGE_SUG_APPS_SHOWN", true);
		headerView.setVisibility(View.VISIBLE);
		ObjectAnimator headerFade = ObjectAnimator.ofFloat(headerView, "alpha", 0f, 1f);
		headerFade.setDuration(500L);
		headerFade.setStartDelay(500L);
		headerFade.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (attached) {
					frozenListRenderer.show();
				}
			}
		});
		headerFade.start();
	}

	/**
	 * Transition to freeze mode off. Once every cover is removed, the header fades out and the
	 * disabled tip fades in after 1 s. Either the grid dims to 0.5 while sliding from minus the
	 * tip height back to 0, or the empty tip fades out. The end rebuilds the list and makes the
	 * switch clickable again.
	 */
	private void showListAnimated() {
		uncoverBubbles(new Runnable() {
			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						AnimatorSet as = AnimatorFactory.createAnimatorSet();
						Animator headerFade = ObjectAnimator.ofFloat(headerView, "alpha", 1f, 0f);
						headerFade.setInterpolator(new AccelerateInterpolator(3.0f));
						disableTipView.setVisibility(View.VISIBLE);
						disableTipView.setAlpha(0f);
						Animator tipFade = ObjectAnimator.ofFloat(disableTipView, "alpha", 0f, 1f);
						tipFade.setInterpolator(new AccelerateInterpolator(3.0f));
						tipFade.setStartDelay(1000L);
						if (cellLayout.getVisibility() == View.VISIBLE) {
							int offset = 0 - (int) getContext().getResources()
									.getDimension(R.dimen.freeze_disable_tip_height);
							as.playTogether(AnimatorFactory.ofFloat(cellLayout, "alpha", new float[]{1f, 0.5f}),
									AnimatorFactory.ofFloat(cellLayout, "translationY", new float[]{offset, 0}));
						} else if (emptyTipView.getVisibility() == View.VISIBLE) {
							cellLayout.setVisibility(View.VISIBLE);
							as.play(AnimatorFactory.ofFloat(emptyTipView, "alpha", new float[]{1f, 0f}));
						}
						as.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								if (attached) {
									frozenListRenderer.show();
									((FreezeActivity) getActivity()).getFreezeSwitch().setClickable(true);
								}
							}
						});
						as.setDuration(500L);
						as.play(headerFade);
						as.play(tipFade);
						as.start();
					}
				});
			}
		});
	}

	/**
	 * Transition to freeze mode on. The header fades in after 1 s and the disabled tip fades out.
	 * Either the grid brightens while sliding up by the tip's height, or the empty tip fades in
	 * after 1 s. Then every app bubble is covered.
	 */
	private void showEmptyAnimated() {
		AnimatorSet as = AnimatorFactory.createAnimatorSet();
		headerView.setVisibility(View.VISIBLE);
		if (frozenApps.size() == 0) {
			editButton.setVisibility(View.GONE);
		}
		headerView.setAlpha(0f);
		Animator headerFade = ObjectAnimator.ofFloat(headerView, "alpha", 0f, 1f);
		headerFade.setInterpolator(new AccelerateInterpolator(3.0f));
		headerFade.setStartDelay(1000L);
		ObjectAnimator tipFade = ObjectAnimator.ofFloat(disableTipView, "alpha", 1f, 0f);
		if (frozenApps.size() != 0) {
			PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", 0,
					0 - (int) getContext().getResources().getDimension(R.dimen.freeze_disable_tip_height));
			PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f);
			ObjectAnimator listAnim = AnimatorFactory.ofPropertyValuesHolder(cellLayout,
					new PropertyValuesHolder[]{alpha, translation});
			listAnim.setStartDelay(1000L);
			as.play(listAnim);
		} else {
			emptyTipView.setVisibility(View.VISIBLE);
			emptyTipView.setAlpha(0f);
			Animator emptyFade = AnimatorFactory.ofFloat(emptyTipView, "alpha", new float[]{0f, 1f});
			emptyFade.setStartDelay(1000L);
			as.play(emptyFade);
		}
		as.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				coverBubbles(null, new Runnable() {
					@Override
					public void run() {
						if (attached) {
							// Undoes the upward shift the list animation left behind, since
							// FrozenListRenderer does not reset translation.
							cellLayout.setTranslationY(0f);
							frozenListRenderer.show();
							((FreezeActivity) getActivity()).getFreezeSwitch().setClickable(true);
						}
					}
				});
			}
		});
		as.setDuration(500L);
		as.play(headerFade);
		as.play(tipFade);
		as.start();
	}

	/**
	 * Builds the suggestion grid, each bubble showing a checkmark badge. A tap flips the item's
	 * visible flag, adds or removes the badge, and recounts the ticked items for the button label.
	 * With no suggestions it falls back to the plain list and sets the shown flag.
	 */
	private class SuggestionRenderer {
		public void show() {
			cellLayout.removeAllViews();
			titleView.setText(getResources().getString(R.string.freeze_suggestion_title));
			suggestActionView.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.GONE);

			loadSuggestedApps(frozenApps);

			if (frozenApps.size() == 0) {
				frozenListRenderer.show();
				settings.putBoolean("KEY_FREEZE_PAGE_SUG_APPS_SHOWN", true);
			} else {
				suggestButton.setText(String.format(getResources()
						.getString(R.string.instant_freeze), frozenApps.size()));
				ensureRowCount(frozenApps.size());
				for (int i = 0; i < frozenApps.size(); i++) {
					final CompoundBubbleView bubble = createBubble((FrozenListItem) frozenApps
							.get(i), false);
					// The badge view and its params are kept so a later tap can put the same view
					// back after removeExtraView.
					final ImageView selectedIcon = addIconToBubble(bubble, R.drawable.icon_selected);
					final FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams)
							selectedIcon.getLayoutParams();
					bubble.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FrozenListItem item = (FrozenListItem) bubble.getTag();
							if (item.visible) {
								bubble.removeExtraView();
							} else {
								bubble.setExtraView(selectedIcon, iconParams);
							}
							item.visible = !item.visible;
							int itemCount = 0;
							for (int i = 0; i < frozenApps.size(); i++) {
								if (((FrozenListItem) frozenApps.get(i)).visible) itemCount++;
							}
							suggestButton.setText(String.format(getResources()
									.getString(R.string.instant_freeze), itemCount));
						}
					});
					placeItem(bubble, i);
				}
				listMode = LIST_MODE_SUGGEST_LIST;
			}
		}
	}

	/**
	 * Builds the read-only list. With freeze mode on, items come from the DB and frozen ones are
	 * covered. With it off, the prefs snapshot is read and reversed, and no covers are shown.
	 * Temporarily unfrozen apps get a badge.
	 */
	private class FrozenListRenderer {
		public void show() {
			boolean freezeEnabled = settings.getBoolean("KEY_FREEZE_MODE_ENBLED", true);
			headerView.setVisibility(freezeEnabled ? View.VISIBLE : View
					.INVISIBLE);
			titleView.setText(getResources().getString(R.string.freeze_list_title));
			editButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
			suggestActionView.setVisibility(View.GONE);

			disableTipView.setVisibility(freezeEnabled ? View.GONE : View.VISIBLE);
			emptyTipView.setVisibility(View.GONE);
			cellLayout.setVisibility(View.VISIBLE);

			// load frozen apps from db, or from prefs when freeze mode is off
			if (freezeEnabled)
				loadFrozenApps(getContext(), frozenApps);
			else {
				loadFrozenAppsFromPrefs(getContext(), frozenApps);
				Collections.reverse(frozenApps);
			}
			if (freezeEnabled) cellLayout.setAlpha(1.0f);

			// The empty tip is used only when freeze mode is on; with it off, an empty snapshot
			// leaves an empty grid.
			if (frozenApps.size() == 0 && freezeEnabled) {
				emptyStateHelper.show();
			} else {
				cellLayout.removeAllViews();
				ensureRowCount(frozenApps.size());
				for (int i = 0; i < frozenApps.size(); i++) {
					final FrozenListItem item = (FrozenListItem) frozenApps.get(i);
					final CompoundBubbleView bubble = createBubble(item, freezeEnabled && item.frozen);
					if (item.frozenInfo != null && item.frozenInfo.state == FrozenAppDB.STATE_TMP_UNFROZEN) {
						addIconToBubble(bubble, R.drawable.icon_tmp_freeze_48);
					}
					placeItem(bubble, i);
					bubble.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap launches the app once, then arms unlockListener so the list
							// reloads after the next unlock; launching stays true until onPause.
							if (!launching) {
								AppInfo info = (AppInfo) v.getTag();
								if (info != null) {
									Launcher.startActivityOutOfLauncher(v, info, bubble);
									LauncherCore.getInstance().addUnlockListener(unlockListener);
									launching = true;
								}
							}
						}
					});
				}
			}
			listMode = LIST_MODE_PLAIN_LIST;
		}
	}

	/**
	 * Hides the grid, shows the empty tip and removes both edit and done buttons.
	 */
	private class EmptyStateHelper {
		public void show() {
			emptyTipView.setVisibility(View.VISIBLE);
			cellLayout.removeAllViews();
			cellLayout.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the edit list from the DB plus pendingApps, gives every bubble a stop badge and ends
	 * with an add-more tile. A tap removes the item, unfreezes it in the background, closes the
	 * gap, and adds the add-more tile if it is missing.
	 */
	private class FrozenListPopulator {
		public void show() {
			titleView.setText(getResources().getString(R.string.freeze_list_title));
			suggestActionView.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			cellLayout.removeAllViews();

			emptyTipView.setVisibility(View.GONE);
			cellLayout.setVisibility(View.VISIBLE);

			loadFrozenApps(getContext(), frozenApps);
			for (AppInfo ai : pendingApps) {
				// An existing entry for the same component is removed first, so an app handed in
				// again is not listed twice.
				containsApp(frozenApps, ai, true);
				// Each pending app is inserted at index 0, so pending [A, B] ends up as [B, A, …]
				// ahead of the DB apps.
				frozenApps.add(0, new FrozenListItem(ai, 1));
			}
			pendingApps.clear();
			// Cleared because removeAllViews above discarded any earlier add-more tile.
			addMoreShown = false;

			if (frozenApps.size() == 0) {
				emptyStateHelper.show();
			} else {
				ensureRowCount(frozenApps.size());
				for (int i = 0; i < frozenApps.size(); i++) {
					final FrozenListItem item = (FrozenListItem) frozenApps.get(i);
					final CompoundBubbleView bubble = createBubble(item, item.frozen);
					addIconToBubble(bubble, R.drawable.icon_stop_48);
					bubble.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							StatsManager.reportAction(398058);
							FrozenListItem info = (FrozenListItem) bubble.getTag();
							frozenApps.remove(info);
							FrozenManager.getInstance(getContext()).unfreezeAppAsync(info, null);
							cellLayout.removeView(bubble);
							scheduleRunnable(new Runnable() {
								@Override
								public void run() {
									if (!addMoreShown) addAddMoreButton();
								}
							}, ADD_ALPHA_ANIM_TIME);
						}
					});
					placeItem(bubble, i);
				}
			}
			// Runs even for an empty list, where the grid stays hidden after emptyStateHelper.
			addAddMoreButton();
			listMode = LIST_MODE_EDIT_LIST;
		}
	}
}
