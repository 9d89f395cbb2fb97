/*
 * Shows the general settings list and opens DesktopSettingActivity when its desktop row is tapped.
 */
package com.bridera.launcher.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bridera.launcher.R;

public class GeneralSettingsActivity extends Activity implements View.OnClickListener {
	private LinearLayout desktopSettingItem;
	private LinearLayout allAppsSettingItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_settings_layout);
		desktopSettingItem = (LinearLayout) findViewById(R.id.desktop_setting);
		allAppsSettingItem = (LinearLayout) findViewById(R.id.allapps_setting);
		desktopSettingItem.setOnClickListener(this);
		allAppsSettingItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the desktop row opens a page; a tap on the all-apps row reaches the default branch
		// and does nothing.
		switch (v.getId()) {
		case R.id.desktop_setting:
			startActivity(new Intent(this, DesktopSettingActivity.class));
			break;
		default:
			return;
		}
	}
}
