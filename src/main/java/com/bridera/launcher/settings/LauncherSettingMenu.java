/*
 * Builds a vertical menu of four MenuItemView rows for the launcher: wallpaper picker, the
 * launcher settings page, the system settings screen and feedback. It must be created with a
 * Launcher as its context, which it keeps and calls for every action. fadeIn and fadeOut animate
 * the alpha of the parent view captured when the menu is attached to a window, not the alpha of
 * the menu itself.
 */
package com.bridera.launcher.settings;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridera.launcher.R;
import com.bridera.launcher.base.annotations.KeepClass;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.ui.anim.AnimatorFactory;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.util.DensityUtil;

@KeepClass
public class LauncherSettingMenu extends LinearLayout {
	private LinearLayout mSetMenu;
	private Launcher mLauncher;
	private ViewGroup mParentView;

	public LauncherSettingMenu(Context context) {
		super(context);

		// The cast requires a Launcher as context; any other context throws ClassCastException
		// here.
		mLauncher = (Launcher) context;
		initView();
	}

	public LauncherSettingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		mLauncher = (Launcher) context;
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The fades act on this parent, which exists only once the view is attached; before that,
		// mParentView is null.
		mParentView = (ViewGroup) getParent();
	}

	private void initView() {
		super.onFinishInflate();

		mSetMenu = new LinearLayout(mLauncher);
		LayoutParams menuLls = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		menuLls.gravity = Gravity.CENTER_VERTICAL;
		mSetMenu.setOrientation(LinearLayout.VERTICAL);
		mSetMenu.setGravity(Gravity.CENTER_VERTICAL);
		addView(mSetMenu, menuLls);

		// Each row is 50 dp high and vertically centered in the column.
		LayoutParams lls = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(mLauncher, 50.0f));
		lls.gravity = Gravity.CENTER_VERTICAL;

		MenuItemView wallpaper = new MenuItemView(mLauncher);
		wallpaper.setBackgroundResource(R.drawable.set_menu_bg);
		wallpaper.setMenuItemName(getResources().getString(R.string.wallpaper));
		wallpaper.setMenuItemIcon(getResources().getDrawable(R.drawable.icon_photo_72));
		wallpaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatsManager.reportAction(398018);
				// Every row first calls clearAlertContent(true) on the launcher and then performs
				// its own action.
				mLauncher.clearAlertContent(true);
				mLauncher.onClickWallpaperPicker(v);
			}
		});
		mSetMenu.addView(wallpaper, lls);

		MenuItemView setup = new MenuItemView(mLauncher);
		setup.setMenuItemName(getResources().getString(R.string.launcher_setting));
		setup.setMenuItemIcon(getResources().getDrawable(R.drawable.icon_setting_72));
		setup.setBackgroundResource(R.drawable.set_menu_bg);
		setup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLauncher.clearAlertContent(true);
				Intent intent = new Intent(mLauncher, LauncherSettingPageActivity.class);
				mLauncher.startActivity(intent);
			}
		});
		mSetMenu.addView(setup, lls);

		MenuItemView systemSetting = new MenuItemView(mLauncher);
		systemSetting.setMenuItemName(getResources().getString(R.string.system_setting));
		systemSetting.setMenuItemIcon(getResources().getDrawable(R.drawable.icon_system_setting_72));
		systemSetting.setBackgroundResource(R.drawable.set_menu_bg);
		systemSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatsManager.reportAction(398020);
				// Only the system settings and feedback rows fade the menu out before acting; the
				// wallpaper and launcher settings rows do not.
				fadeOut();
				mLauncher.clearAlertContent(true);
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				mLauncher.startActivity(intent);
			}
		});
		mSetMenu.addView(systemSetting, lls);

		MenuItemView feedback = new MenuItemView(mLauncher);
		feedback.setMenuItemName(getResources().getString(R.string.feedback));
		feedback.setMenuItemIcon(getResources().getDrawable(R.drawable.icon_feedback_72));
		feedback.setBackgroundResource(R.drawable.set_menu_bg);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatsManager.reportAction(398019);
				fadeOut();
				mLauncher.clearAlertContent(true);
				// A new FeedbackSender is made on each tap and sends with the Setting type.
				FeedbackSender sender = new FeedbackSender();
				sender.sendFeedback(FeedbackSender.FeedbackType.Setting);
			}
		});
		mSetMenu.addView(feedback, lls);
	}

	public void fadeIn() {
		// Resets the column's horizontal offset to 0, then fades the parent from transparent to
		// opaque over 200 ms.
		mSetMenu.setTranslationX(0);
		AnimatorSet anim = AnimatorFactory.createAnimatorSet();
		anim.playTogether(AnimatorFactory.ofFloat(mParentView, "alpha", new float[]{0f, 1f}));
		anim.setDuration(200);
		anim.start();
	}

	public void fadeOut() {
		AnimatorSet anim = AnimatorFactory.createAnimatorSet();
		// Only alpha is animated, so after fading out the parent stays in the layout, fully
		// transparent.
		anim.playTogether(AnimatorFactory.ofFloat(mParentView, "alpha", new float[]{1f, 0f}));
		anim.setDuration(200);
		anim.start();
	}
}
