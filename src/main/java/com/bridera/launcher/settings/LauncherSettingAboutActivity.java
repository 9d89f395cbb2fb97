/*
 * Shows an about page whose rows are built in code: an update check, two rows that open web pages,
 * and a policy row that only shows a toast. The page also shows the version taken from
 * BitmapCompressor.getVersionInfo. The update row registers updateReceiver with
 * LauncherCommonReceiver for MANNUAL_UPDATE_ACTION, shows a progress dialog and asks CloudFacade
 * to fetch cloud tips. The reply dismisses the dialog and either toasts a result or opens the url
 * it carries. The receiver is also unregistered in onDestroy.
 */
package com.bridera.launcher.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.receiver.LauncherCommonReceiver;
import com.bridera.launcher.util.BitmapCompressor;
import com.bridera.launcher.util.ResourceUtils;
import com.bridera.support.cloud.CloudFacade;
import com.bridera.support.util.DensityUtil;

public class LauncherSettingAboutActivity extends Activity {
	private Context context;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_setting_about_view);
		// The application context is used for dp conversion, inflation and the rows; the dialog
		// and the toasts use the activity itself.
		context = LauncherApplication.getContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initViews();
	}

	/**
	 * Handles the reply to a manual update check. It unregisters itself on the first matching
	 * broadcast (or when the page is destroyed), so each tap on the update row registers it
	 * exactly once.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("MANNUAL_UPDATE_ACTION".equals(intent.getAction())) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				LauncherCommonReceiver.unregisterReceiver("MANNUAL_UPDATE_ACTION", updateReceiver);
				// A missing RET extra gives -1, which matches no branch, so such a reply only
				// closes the dialog.
				int statue = intent.getIntExtra("RET", -1);
				// 3: check failed, 2: already the latest version, 1: a new version is available
				if (statue == 3) {
					Toast.makeText(LauncherSettingAboutActivity.this, ResourceUtils.getString(R.string.check_update_failure), Toast.LENGTH_SHORT).show();
				} else if (statue == 2) {
					Toast.makeText(LauncherSettingAboutActivity.this, ResourceUtils.getString(R.string.check_update_lastest_version_now), Toast.LENGTH_SHORT).show();
				} else if (statue == 1) {
					String url = intent.getStringExtra("url");
					// A reply reporting a new version but carrying no url extra does nothing
					// further.
					if (url != null) {
						BitmapCompressor.openUrl(url);
					}
				}

			}

		}
	};

	private void initViews() {
		// Built with the activity rather than the application context, since a dialog needs an
		// activity window. It is shown on each update tap and dismissed by the receiver.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Checking...");
		LinearLayout back = (LinearLayout) findViewById(R.id.about_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.about_item);
		// Every row is 53.3 dp high and each divider 1 dp, converted to pixels for the current
		// screen density.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dpToPx(context, 53.3f));
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				DensityUtil.dpToPx(context, 1.0f));
		// This divider sits above the first row and becomes its top line. Each later row takes the
		// previous row's bottomLine as its top, so pressing a row hides both lines that border it.
		LinearLayout devideLine = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.launcher_setting_devide_line, null);
		linearLayout.addView(devideLine, lineParams);

		SettingItemView updateItem = new SettingItemView(context, true);
		updateItem.setItemName(getResources().getString(R.string.update));
		linearLayout.addView(updateItem, layoutParams);
		updateItem.setTopLine(devideLine);
		updateItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registering before fetchCloudTips puts the receiver in place before any reply
				// can be sent.
				LauncherCommonReceiver.registerReceiver("MANNUAL_UPDATE_ACTION", updateReceiver);
				progressDialog.show();
				CloudFacade.getInstance(LauncherSettingAboutActivity.this).fetchCloudTips();
			}
		});

		SettingItemView googleItem = new SettingItemView(context, true);
		googleItem.setItemName(getResources().getString(R.string.google));
		linearLayout.addView(googleItem, layoutParams);
		googleItem.setTopLine(updateItem.bottomLine);
		googleItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the link in whichever app handles ACTION_VIEW for it.
				Uri uri = Uri.parse("https://community.example/communities/app-community ");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		SettingItemView facebookItem = new SettingItemView(context, true);
		facebookItem.setItemName(getResources().getString(R.string.facebook));
		linearLayout.addView(facebookItem, layoutParams);
		facebookItem.setTopLine(googleItem.bottomLine);
		facebookItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://social.example/app-page");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		SettingItemView policyItem = new SettingItemView(context, true);
		policyItem.setItemName(getResources().getString(R.string.policy));
		linearLayout.addView(policyItem, layoutParams);
		policyItem.setTopLine(facebookItem.bottomLine);
		policyItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDevelopingToast();
			}
		});

		// getVersionInfo must return at least two strings; the first two fill the two placeholders
		// of version_no.
		String[] result = BitmapCompressor.getVersionInfo();
		TextView version = (TextView) findViewById(R.id.version);
		version.setText(String.format(getResources().getString(R.string.version_no), result[0], result[1]));
	}

	@Override
	protected void onDestroy() {
		// This also covers a page closed before any reply came, so the receiver does not outlive
		// the activity.
		LauncherCommonReceiver.unregisterReceiver("MANNUAL_UPDATE_ACTION", updateReceiver);
		super.onDestroy();
	}

	private void showDevelopingToast() {
		Toast.makeText(getBaseContext(), R.string.developing, Toast.LENGTH_SHORT).show();
	}
}
