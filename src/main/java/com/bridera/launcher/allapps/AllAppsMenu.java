/*
 * Runs the popup menu for one app icon, either over the all-apps list (mode 1) or over the
 * workspace (mode 2). The constructor puts the inflated menu into a full-screen FrameLayout and
 * fills it with TextView items, each tagged with an Integer action type. show() takes the app from
 * the tapped icon's tag, calls refreshItems() to set each item's state for that app, places the
 * menu above or below the icon and hands the container to the launcher as alert content. A click
 * on an item hides the menu, and onClick then runs uninstall, freeze or unfreeze, send to desktop,
 * remove from the workspace or app details, and clears the app. onClick reads itemInfo,
 * bubbleView, cannotFreeze, whitelisted and rootState, so it depends on show() having run for the
 * same icon.
 */
package com.bridera.launcher.allapps;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Frozen.FrozenManager;
import com.bridera.launcher.Frozen.FrozenSpDao;
import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.biz.process.WhiteListManager;
import com.bridera.launcher.biz.process.WhiteListManager.KillScene;
import com.bridera.launcher.data.FolderDefaults;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.main.Workspace;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.PackageUtils;
import com.bridera.launcher.model.ShortcutInfo;
import com.bridera.launcher.ui.anim.AnimatorFactory;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.launcher.ui.component.DeleteDropTarget;
import com.bridera.launcher.ui.component.EditIconView;
import com.bridera.launcher.ui.component.FrozenToast;
import com.bridera.launcher.ui.component.Folder;
import com.bridera.launcher.ui.component.UninstallDropTarget;
import com.bridera.launcher.util.ConfirmDialog;
import com.bridera.launcher.util.DialogButton;
import com.bridera.launcher.util.ResourceUtils;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.DensityUtil;
import com.bridera.support.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as the click listener for its own menu items, and the item set is fixed by the mode given
 * to the constructor.
 */
public class AllAppsMenu implements OnClickListener {

	/**
	 * Told after the menu becomes visible in show() and after hide() removes it.
	 */
	public interface MenuListener {
		void onShow();

		void onHide();
	}

	private Context context;
	private FrameLayout container;
	private LinearLayout menuLayout;
	/**
	 * Hosts the menu: show() passes the container to fillAlertContent and hide() removes it with
	 * clearAlertContent.
	 */
	private Launcher launcher;
	private boolean visible;
	// 1: all apps, 2: workspace
	private int mode = 1;
	/**
	 * Fixed width from a dimension resource, used both for the layout params and as the width that
	 * measureMenu reports.
	 */
	private int menuWidth;
	/**
	 * Icon view the menu was last opened from. hide() does not clear it, and onClick uses it for
	 * the freeze cover animation and for removal from the workspace.
	 */
	private CompoundBubbleView bubbleView;
	private MenuListener listener;
	/**
	 * Last value read from DeviceStateMonitor. In onClick, 1 opens the no-root dialog, 2 shows the
	 * not-authorized toast, and any other value lets freeze or unfreeze go ahead.
	 */
	private int rootState = 1;

	public AllAppsMenu(Context context, Launcher launcher, int mode) {
		this.launcher = launcher;
		this.context = context;
		this.mode = mode;
		this.menuWidth = context.getResources().getDimensionPixelSize(
				R.dimen.all_apps_menue_width);
		container = new FrameLayout(context);
		menuLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.all_apps_menu, null);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(menuWidth,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.TOP | Gravity.LEFT;
		container.addView(menuLayout, flp);
		// A tap on the full-screen container outside the items dismisses the menu and drops the
		// app. Clicks on items go to onClick instead, because each item has its own listener.
		container.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (visible) {
					hide();
					clearItemInfo();
				}

			}
		});

		// Items are created only once here, so later calls to refreshItems only change their
		// state, visibility and label.
		if (mode == 1) {
			addAllAppsItems();
		} else {
			addWorkspaceItems();
		}
	}

	private String getString(int id) {
		return context.getResources().getString(id);
	}

	private int getColor(int id) {
		return context.getResources().getColor(id);
	}

	private void setDisabledTextColor(View view) {
		((TextView) view).setTextColor(getColor(R.color.menu_item_text_disable));
	}

	private void setEnabledTextColor(View view) {
		((TextView) view).setTextColor(getColor(R.color.menu_item_text));
	}

	private Drawable getDrawable(int id) {
		return context.getResources().getDrawable(id);
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Tags 1, 2, 3 and 5 are the action types that onClick switches on. Type 3 (send to desktop)
	 * exists only in this set, which is why refreshItems looks it up only in mode 1.
	 */
	public void addAllAppsItems() {
		addMenuItem(menuLayout,
				getString(R.string.delete_target_uninstall_label), 1);
		addMenuItem(menuLayout, getString(R.string.menu_freeze), 2);
		addMenuItem(menuLayout, getString(R.string.menu_send_to_desktop), 3);
		addMenuItem(menuLayout, getString(R.string.menu_app_info), 5);
	}

	/**
	 * Replaces send to desktop with type 4, which removes the icon from the workspace.
	 */
	public void addWorkspaceItems() {
		addMenuItem(menuLayout,
				getString(R.string.delete_target_uninstall_label), 1);
		addMenuItem(menuLayout, getString(R.string.menu_freeze), 2);
		addMenuItem(menuLayout, getString(R.string.delete_target_label), 4);
		addMenuItem(menuLayout, getString(R.string.menu_app_info), 5);
	}

	/**
	 * Each item is full width and 40dp tall. Its Integer tag is both the key for findItemById and
	 * the action that onClick dispatches on.
	 */
	public void addMenuItem(LinearLayout parent, String text, int type) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dpToPx(context, 40));
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		TextView item = new TextView(context);
		item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		item.setText(text);
		item.setTag(type);
		item.setPadding(DensityUtil.dpToPx(context, 6.6f), 0, 0, 0);
		item.setTextColor(getColor(R.color.menu_item_text));
		item.setTextSize(13.3f);
		item.setBackground(getDrawable(R.drawable.sel_menu_item));
		item.setOnClickListener(this);
		parent.addView(item, lp);
	}

	/**
	 * Linear scan that returns the first child whose Integer tag equals id, or null when no child
	 * matches, because tmp is reset on each miss.
	 */
	public View findItemById(int id) {
		int count = menuLayout.getChildCount();
		View tmp = null;
		for (int i = 0; i < count; i++) {
			tmp = menuLayout.getChildAt(i);
			if (tmp.getTag() == null || !(tmp.getTag() instanceof Integer)
					|| ((Integer) tmp.getTag()) != id) {
				tmp = null;
				continue;
			} else {
				break;
			}
		}
		return tmp;
	}

	/**
	 * Returns {menuWidth, height}. The last laid-out height is reused unless it is 0 (never laid
	 * out) or force is true. show() sets force when refreshItems changed the freeze item's
	 * visibility, because the old height is then stale. An UNSPECIFIED measure gives the natural
	 * height of the items.
	 */
	public int[] measureMenu(boolean force) {
		int[] ret = new int[2];
		int hei = menuLayout.getHeight();
		if (hei == 0 || force) {
			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			menuLayout.measure(spec, spec);
			hei = menuLayout.getMeasuredHeight();
		}
		ret[0] = menuWidth;
		ret[1] = hei;
		return ret;
	}

	/**
	 * App the menu acts on. An AppInfo tag is wrapped in a new ShortcutInfo with container set to
	 * 1L. It stays set after the menu is shown and is cleared after an item click or an outside
	 * tap.
	 */
	private ShortcutInfo itemInfo;

	/**
	 * Does nothing while the menu is visible. For an EditIconView the inner bubble is used, and
	 * the EditIconView's height later adds to dy, which moves the menu further down.
	 */
	public void show(View view) {
		int offsetY = 0;
		if (!visible) {
			if (view instanceof CompoundBubbleView) {
				bubbleView = (CompoundBubbleView) view;
			} else if (view instanceof EditIconView) {
				bubbleView = ((EditIconView) view).bubbleView;
				offsetY = view.getHeight();
			}
			if (bubbleView != null) {
				if (bubbleView.getTag() != null) {

					if (bubbleView.getTag() instanceof AppInfo) {
						AppInfo tmp = (AppInfo) bubbleView.getTag();
						itemInfo = new ShortcutInfo(tmp);
						itemInfo.container = 1L;
					} else if (bubbleView.getTag() instanceof ShortcutInfo) {
						itemInfo = (ShortcutInfo) bubbleView.getTag();
					}
				}
				// refreshItems runs before measuring so the height includes the freeze item's new
				// visibility. Its result forces a fresh measure.
				int[] size = measureMenu(refreshItems());
				int w = size[0];
				int h = size[1];
				int[] pos = new int[2];
				int dx;
				int dy;
				// A detached view uses layout coordinates relative to the bubble's parent, shifted
				// by the left padding of the workspace page with id 1L. An attached view uses the
				// text's on-screen position, and dy subtracts the status bar height from it.
				// Either way dx centres the menu on the icon: a 200px menu over an 80px label
				// gives dx = 60, so left = x - 60.
				if (view.getParent() == null) {
					pos[0] = bubbleView.getLeft();
					pos[1] = bubbleView.getTop();
					dx = w / 2 - bubbleView.getWidth() / 2;
					dy = -((bubbleView.getHeight() - bubbleView
							.getBubbleTextView().getHeight()) / 2);
					Workspace workspace = launcher.getWorkspace();
					View mine = workspace.getScreenWrapper(workspace.getPageWithId(1L));
					if (mine != null) {
						dx -= mine.getPaddingLeft();
					}
				} else {
					bubbleView.getBubbleTextView().getLocationOnScreen(pos);
					dy = offsetY + ScreenUtil.getStatusBarHeight(launcher);
					dx = w / 2 - bubbleView.getBubbleTextView().getWidth() / 2;
				}
				// top starts at the icon's y. If the menu fits above, top -= h puts the menu's
				// bottom at the icon. Otherwise pop is set and the menu starts at the icon's y.
				// Example: y = 400, h = 180 gives top = 220; y = 150, h = 180 gives pop with top =
				// 150.
				int top = pos[1] - dy;
				int left = pos[0] - dx;
				// not enough room above the icon
				boolean pop = false;
				if (top < h) {
					pop = true;
				} else {
					top = top - h;
				}
				// Clamps the right edge to the screen first and then the left edge to 0, so a menu
				// wider than the screen ends up at left 0.
				if (left > ScreenUtil.getScreenWidth() - size[0]) {
					left = ScreenUtil.getScreenWidth() - size[0];
				}
				if (left < 0) {
					left = 0;
				}
				// Changes the params set in the constructor in place. The new margins apply when
				// fillAlertContent attaches the container.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuLayout
						.getLayoutParams();
				lp.leftMargin = left;
				lp.topMargin = top;

				launcher.fillAlertContent(container);
				animateShow(pos, pop, h);
				visible = true;
				if (listener != null) {
					listener.onShow();
				}
				// The stats action code depends on the mode.
				if (mode == 2) {
					StatsManager.reportAction(398017);
				} else {
					StatsManager.reportAction(398035);
				}

			}
		}
	}

	public void clearItemInfo() {
		itemInfo = null;
	}

	/**
	 * Leaves itemInfo set, so callers clear it afterwards. onClick needs it to survive the hide()
	 * call that it makes first.
	 */
	public void hide() {
		launcher.clearAlertContent(true);
		visible = false;
		if (listener != null) {
			listener.onHide();
		}
	}

	public boolean isShowing() {
		return visible;
	}

	/**
	 * Scales from 0 to 1 while translationY goes from half of ±h to 0. A popped (below) menu
	 * starts h/2 higher and a menu above starts h/2 lower, so both move in from the icon's side.
	 * offsetY / 2 is integer division before the float conversion.
	 */
	public void animateShow(int[] pos, boolean pop, int h) {
		int offsetY = pop ? -h : h;
		AnimatorSet animatorSet = AnimatorFactory.createAnimatorSet();
		animatorSet.playTogether(
				AnimatorFactory.ofFloat(menuLayout, "scaleY", new float[] { 0,
						1.0f }),
				AnimatorFactory.ofFloat(menuLayout, "translationY", new float[] {
						offsetY / 2, 0 }),
				AnimatorFactory.ofFloat(menuLayout, "scaleX", new float[] { 0, 1.0f }));
		animatorSet.setInterpolator(new OvershootInterpolator());
		animatorSet.setDuration(200);
		animatorSet.start();

	}

	/**
	 * Set in refreshItems only for an app that is not frozen, and read by onClick. For a frozen
	 * app they keep the values from an earlier show().
	 */
	private boolean cannotFreeze;
	private boolean whitelisted;

	/**
	 * Returns true only when the freeze item's visibility changed, which is what tells measureMenu
	 * to measure again. Send to desktop is disabled when the shortcut is already on the desktop.
	 */
	private boolean refreshItems() {
		boolean hasChange = false;
		View item = null;
		if (mode == 1) {
			item = findItemById(3);
			if (LauncherCore
					.getInstance()
					.getModel()
					.isShortcutOnDesktop(context, itemInfo.getIntent(), itemInfo.user)) {
				item.setEnabled(false);
				setDisabledTextColor(item);
			} else {
				item.setEnabled(true);
				setEnabledTextColor(item);
			}
		}

		item = findItemById(1);
		if (!UninstallDropTarget.isUninstallable(context, itemInfo)) {
			item.setEnabled(false);
			setDisabledTextColor(item);
		} else {
			item.setEnabled(true);
			setEnabledTextColor(item);
		}

		item = findItemById(2);
		boolean freezeModeEnabled = PrefsRegistry.getInstance(LauncherCommonPrefs.class).getBoolean(
				"KEY_FREEZE_MODE_ENBLED", true);
		// The freeze item is shown only when the frozen feature is open, the preference is not
		// false (it defaults to true), and FrozenManager.getFrozenMode() is false. rootState is
		// also refreshed here.
		if (LauncherApplication.isFrozenOpen() && freezeModeEnabled == true && !FrozenManager.getFrozenMode()) {
			hasChange = item.getVisibility() != View.VISIBLE;
			item.setVisibility(View.VISIBLE);
			rootState = DeviceStateMonitor.getState(true);
			String title;
			// The freeze item only changes text colour and is never disabled, so a tap on a greyed
			// item still reaches onClick, which shows the reason in a toast.
			if (itemInfo.frozen) {
				setEnabledTextColor(item);
				title = getString(R.string.menu_un_freeze);
			} else {
				title = getString(R.string.menu_freeze);
				String packageName = itemInfo.getTargetComponent().getPackageName();
				whitelisted = WhiteListManager.getInstance().isProtected(
						KillScene.FROZEN, packageName);
				cannotFreeze = !UninstallDropTarget.isUninstallable(context, itemInfo);
				if (whitelisted || cannotFreeze) {
					setDisabledTextColor(item);
				} else {
					setEnabledTextColor(item);
				}
			}
			((TextView) item).setText(title);
		} else {
			hasChange = item.getVisibility() != View.GONE;
			item.setVisibility(View.GONE);

		}

		item = findItemById(5);
		// App info is disabled for a frozen app or when status is 100.
		if (!itemInfo.frozen && itemInfo.status != 100) {
			setEnabledTextColor(item);
			item.setEnabled(true);
		} else {
			setDisabledTextColor(item);
			item.setEnabled(false);

		}
		return hasChange;
	}

	/**
	 * Hides first, so the menu is gone before any toast, dialog or activity starts. A tag that is
	 * not an Integer, or a missing itemInfo, only clears state.
	 */
	@Override
	public void onClick(View v) {
		hide();
		if (v.getTag() == null || !(v.getTag() instanceof Integer)
				|| itemInfo == null) {
			clearItemInfo();
			return;
		}
		int type = (Integer) v.getTag();
		switch (type) {
		case 1:// uninstall
			// A frozen app is first removed from the frozen set through a copy holding only its
			// intent and title. UninstallTask is passed as the callback.
			if (itemInfo.frozen) {
				ShortcutInfo frozenInfo = new ShortcutInfo();
				frozenInfo.intent = itemInfo.getIntent();
				frozenInfo.title = itemInfo.title;
				FrozenManager.getInstance(context).removeFrozenApp(frozenInfo,
						new UninstallTask(frozenInfo));

			} else {
				uninstallPackage(itemInfo.getTargetComponent().getPackageName());
				if (mode == 1) {
					StatsManager.reportAction(398037);
				} else {
					StatsManager.reportAction(398012);
				}

			}
			break;
		case 2:// freeze
			if (itemInfo.getIntent() == null
					|| itemInfo.getIntent().getComponent() == null) {
				break;
			}
			// rootState is read again before a freeze or unfreeze, except when it was already 0 or
			// the app cannot be frozen.
			if (!cannotFreeze && rootState != 0) {
				rootState = DeviceStateMonitor.getState(true);
			}

			final String packageName = itemInfo.getIntent().getComponent()
					.getPackageName();
			FrozenSpDao dao = PrefsRegistry.getInstance(FrozenSpDao.class);
			if (!itemInfo.frozen) {// freeze;
				if (cannotFreeze) {
					showToast(context.getResources().getString(
							R.string.menu_alert_freeze_sys));
					break;
				}
				if (whitelisted) {
					showToast(context.getResources().getString(
							R.string.menu_alert_freeze_whitelist));
					break;
				}

				// The same rootState gate is applied before both freezing and unfreezing.
				if (rootState == 1) {
					showNoRootDialog();
					break;
				} else if (rootState == 2) {
					showToast(context.getResources().getString(
							R.string.menu_alert_freeze_root_not_auth));
					break;
				}
				// Sets the in-memory flag and replaces JUST_FROZEN_SET with this single title. The
				// model is updated only in the cover animation's callback.
				itemInfo.frozen = true;
				Set<String> tmp = new HashSet<String>();
				tmp.add(itemInfo.title.toString());
				dao.putStringSet("JUST_FROZEN_SET", tmp);
				bubbleView.showCoverWithCallback(new Runnable() {

					@Override
					public void run() {
						LauncherCore.getInstance().getModel()
								.setPackageFrozen(packageName, true);

					}
				});
				FrozenManager.getInstance(context).freezeApp(itemInfo);
				Folder folder = launcher.getWorkspace().getOpenFolder();
				// The frozen toast is scheduled only when no folder is open.
				if (folder == null || folder.isClosed()) {
					FrozenToast.scheduleFrozenToast(launcher);
				}
				if (mode == 1) {
					StatsManager.reportAction(398039);
				} else {
					StatsManager.reportAction(398029);
				}
			} else {// unfreeze
				if (rootState == 1) {
					showNoRootDialog();
					break;
				} else if (rootState == 2) {
					showToast(context.getResources().getString(
							R.string.menu_alert_freeze_root_not_auth));
					break;
				}
				itemInfo.frozen = false;
				bubbleView.hideCoverWithCallback(new Runnable() {

					@Override
					public void run() {
						LauncherCore.getInstance().getModel()
								.setPackageFrozen(packageName, false);

					}
				});
				FrozenManager.getInstance(context).removeFrozenApp(itemInfo,
						null);
				// Unfreezing clears JUST_FROZEN_SET entirely.
				dao.putStringSet("JUST_FROZEN_SET", (Set<String>) null);
				String appName = itemInfo.title != null ? itemInfo.title.toString()
						: "";
				String msg = String.format(
						ResourceUtils.getString(R.string.menu_unfreeze_toast), appName);
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				if (mode == 1) {
					StatsManager.reportAction(398040);
				} else {
					StatsManager.reportAction(398030);
				}
			}
			break;
		case 3:// shortcut
			ArrayList list = new ArrayList();
			// The title is copied to a final local because clearItemInfo runs at the end of
			// onClick, so a callback that runs later cannot read itemInfo. A count above 0 gives
			// the success toast.
			final String name = itemInfo.title.toString();
			list.add(itemInfo);
			LauncherCore
					.getInstance()
					.getModel()
					.addShortcuts(context, list, new LauncherModel.ShortcutCallback() {

						@Override
						public void onResult(int count) {
							String tmp;
							if (count > 0) {
								tmp = String
										.format(getString(R.string.menu_shortcut_send_suc),
												name);
							} else {
								tmp = getString(R.string.menu_shortcut_send_failed);
							}
							Toast.makeText(LauncherApplication.getContext(), tmp,
									Toast.LENGTH_SHORT).show();

						}
					}, false);
			StatsManager.reportAction(398036);
			break;
		case 4:// moveout
			// After removal, the workspace refreshes the cell layout of the page with id 1L and
			// then its pages.
			DeleteDropTarget.removeItem(launcher, itemInfo,
					bubbleView);
			launcher.getWorkspace()
					.updateCellLayout(launcher.getWorkspace().getPageWithId(1L)
							.getContainedCellLayout());
			launcher.getWorkspace().updatePages();
			StatsManager.reportAction(398011);
			break;
		case 5:
			// Opens the system app details screen for the target package.
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			String pkg = itemInfo.getTargetComponent().getPackageName();
			Uri uri = Uri.parse("package:" + pkg);
			intent.setData(uri);
			context.startActivity(intent);
			if (mode == 1) {
				StatsManager.reportAction(398038);
			} else {
				StatsManager.reportAction(398013);
			}
			break;
		}

		clearItemInfo();
	}

	/**
	 * Starts the system uninstall prompt for the package through ACTION_DELETE with a package:
	 * URI. The outcome is not awaited here.
	 */
	private void uninstallPackage(String pkg) {
		final Intent intent = new Intent();
		final Uri packageURI = Uri.parse("package:" + pkg);
		intent.setAction(Intent.ACTION_DELETE);
		intent.setData(packageURI);
		context.startActivity(intent);
	}

	/**
	 * When run, registers a resume callback and only then starts the uninstall prompt, so the
	 * check is in place when the launcher resumes. If the package is still installed at that
	 * point, the app is frozen again.
	 */
	public class UninstallTask implements Runnable {
		private ItemInfo itemInfo;

		UninstallTask(ItemInfo itemInfo) {
			this.itemInfo = itemInfo;
		}

		@Override
		public void run() {
			launcher.addOnResumeCallback(new Runnable() {

				@Override
				public void run() {
					boolean isInstalled = PackageUtils.isPackageInstalled(
							context,
							itemInfo.getIntent()
									.getComponent().getPackageName(),
							FolderDefaults.getDefaults());
					// uninstall was not completed: freeze the app again
					if (isInstalled) {
						FrozenManager.getInstance(context).freezeApp(itemInfo);
					}

				}
			});
			uninstallPackage(itemInfo.getIntent()
					.getComponent().getPackageName());

		}
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancel only dismisses. The second button dismisses and then opens the web page through
	 * FrozenManager.
	 */
	private void showNoRootDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(context, context
				.getResources().getString(R.string.menu_alert_freeze_no_root),
				null);
		dialog.setButtons(new DialogButton[] {
				new DialogButton(context.getResources()
						.getString(R.string.cancel), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				}),
				new DialogButton(context.getResources().getString(
						R.string.download_kr_link), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						FrozenManager.getInstance(context).openWebPage();

					}
				}) });
		dialog.show();
	}
}
