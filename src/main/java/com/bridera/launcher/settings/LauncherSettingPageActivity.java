/*
 * Builds the launcher settings rows in code under set_page, linking each row's top divider to the
 * previous row's bottom line. The freeze switch keeps its state in FrozenSpDao under
 * KEY_FREEZE_ICON_VISIBLE, defaulting to true, and mirrors it in iconVisible. Switching it off
 * removes the freeze shortcut from LauncherModel at once. Switching it on asks the model to add
 * the shortcut and records the new state only when the callback reports success. The default
 * launcher row appears only while this launcher is not the default, and a tap on it opens the home
 * chooser.
 */
package com.bridera.launcher.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridera.launcher.Frozen.FrozenSpDao;
import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.model.FreezeShortcut;
import com.bridera.launcher.model.ItemConstants;
import com.bridera.launcher.ui.process.ProcessLogActivity;
import com.bridera.launcher.util.HomeSettingUtil;
import com.bridera.launcher.util.ResourceUtils;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.DensityUtil;

import java.util.ArrayList;

/**
 * Launcher settings page with default-launcher, freeze-icon visibility, general settings, clean log and about rows.
 */
public class LauncherSettingPageActivity extends Activity {

	/**
	 * Mirrors KEY_FREEZE_ICON_VISIBLE. It is read when the page is built and updated by the
	 * toggle, which uses it to decide the direction of each tap.
	 */
	public boolean iconVisible = false;
	private FrozenSpDao frozenPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_setting_view);
		frozenPrefs = PrefsRegistry.getInstance(FrozenSpDao.class);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		buildMenu();

	}

	private void buildMenu() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.set_page);
		LinearLayout back = (LinearLayout) findViewById(R.id.setting_page_head_inner);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dpToPx(this, 53.3f));
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				DensityUtil.dpToPx(this, 1.0f));
		// This divider is added first and serves as the top line of the default launcher row.
		LinearLayout devideLine = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.launcher_setting_devide_line, null);
		linearLayout.addView(devideLine, lineParams);
		final SettingItemView defaultItem = new SettingItemView(this, true);
		defaultItem.setItemName(getResources().getString(R.string.set_default_launcher));
		defaultItem.setItemIcon(getResources().getDrawable(R.drawable.red_doc));
		linearLayout.addView(defaultItem, layoutParams);
		defaultItem.setTopLine(devideLine);

		// Created without the touch effect; only its icon takes clicks, not the whole row.
		final SettingItemView freezeItem = new SettingItemView(this, false);
		freezeItem.setItemName(getResources().getString(R.string.freeze_icon_visible));
		iconVisible = frozenPrefs.getBoolean("KEY_FREEZE_ICON_VISIBLE", true);
		if (iconVisible) {
			freezeItem.setItemIcon(getResources().getDrawable(R.drawable.icon_on_104));
		} else {
			freezeItem.setItemIcon(getResources().getDrawable(R.drawable.icon_off_104));
		}
		freezeItem.setTopLine(defaultItem.bottomLine);
		linearLayout.addView(freezeItem, layoutParams);
		freezeItem.itemIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new freeze shortcut is created on each tap and handed to the model for removal
				// or adding.
				final FreezeShortcut shortcut = (FreezeShortcut) ItemConstants.createShortcut(ItemConstants.FREEZE_SHORTCUT_TYPE);
				if (iconVisible) {
					iconVisible = false;
					freezeItem.setItemIcon(getResources().getDrawable(R.drawable.icon_off_104));
					// Switching off saves false and removes the shortcut immediately, without
					// waiting for a result.
					frozenPrefs.putBoolean("KEY_FREEZE_ICON_VISIBLE", false);
					LauncherCore.getInstance().getModel().removeShortcut(LauncherApplication.getContext(), shortcut);
				} else {
					// Switching on changes nothing until the model reports back through the
					// callback.
					ArrayList shortcuts = new ArrayList<>();
					shortcuts.add(shortcut);
					LauncherCore.getInstance().getModel().addShortcuts(LauncherApplication.getContext(), shortcuts, new LauncherModel.ShortcutCallback() {

						@Override
						public void onResult(int result) {
							// A result of 0 counts as failure: a toast is shown, and the icon,
							// iconVisible and the preference all stay off. Any other value turns
							// all three on.
							if (result == 0) {
								final String msg = ResourceUtils.getString(R.string.menu_shortcut_send_failed);
								Toast.makeText(LauncherSettingPageActivity.this, msg, Toast.LENGTH_SHORT).show();
							} else {
								iconVisible = true;
								freezeItem.setItemIcon(getResources().getDrawable(R.drawable.icon_on_104));
								frozenPrefs.putBoolean("KEY_FREEZE_ICON_VISIBLE", true);
							}
						}
					}, true);
				}

			}
		});
		SettingItemView generalItem = new SettingItemView(this, true);
		generalItem.setItemName(getResources().getString(R.string.general_settings));
		linearLayout.addView(generalItem, layoutParams);
		generalItem.setTopLine(freezeItem.bottomLine);
		generalItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LauncherSettingPageActivity.this, GeneralSettingsActivity.class));
			}
		});
		SettingItemView processLogItem = new SettingItemView(this, true);
		processLogItem.setItemName(getResources().getString(R.string.process_log_title));
		linearLayout.addView(processLogItem, layoutParams);
		processLogItem.setTopLine(generalItem.bottomLine);
		processLogItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LauncherSettingPageActivity.this, ProcessLogActivity.class));
			}
		});
		SettingItemView aboutItem = new SettingItemView(this, true);
		aboutItem.setItemName(getResources().getString(R.string.about));
		linearLayout.addView(aboutItem, layoutParams);
		aboutItem.setTopLine(processLogItem.bottomLine);
		aboutItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatsManager.reportAction(398022);
				Intent intent = new Intent(LauncherSettingPageActivity.this, LauncherSettingAboutActivity.class);
				startActivity(intent);
			}
		});
		// Checked once while the page is built. When this launcher is already the default, the row
		// is hidden and gets no click listener.
		if (HomeSettingUtil.isDefaultLauncher(this)) {
			defaultItem.setVisibility(View.GONE);
		} else {
			if (View.GONE == defaultItem.getVisibility()) {
				defaultItem.setVisibility(View.VISIBLE);
			}

			emptyHook();
			defaultItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap is reported to StatsManager before the home chooser is opened.
					StatsManager.reportAction(398021);
					setAsDefaultLauncher();
				}
			});
		}
	}

	/**
	 * Intentionally does nothing.
	 */
	private void emptyHook() {
	}

	private void setAsDefaultLauncher() {
		HomeSettingUtil.launchHomeChooser(this);
	}
}
