/*
 * Decides whether a process may be killed. shouldKill runs a chain of exemptions in order and
 * returns false at the first match: this app, the default input method, resolved packages,
 * white-listed or phone shared user ids, the current wallpaper, packages with a wallpaper service,
 * and the settings app. Only a background process that passes every exemption is judged, and it is
 * killed when its importance is 0 or the count/limit test in ProcessWhiteList fails.
 */
package com.bridera.support.process.filter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bridera.support.app.AppContext;
import com.bridera.support.process.SafePackageManager;
import com.bridera.support.process.model.ProcessInfo;

public class DefaultFilter implements Filter {
	private String packageName = AppContext.getContext().getPackageName();
	private PackageManager packageManager = AppContext.getContext().getPackageManager();

	@Override
	public boolean shouldKill(ProcessInfo processInfo) {
		String pkg = processInfo.packageName;
		// Read on every call, so a change of keyboard counts at once; an unreadable setting comes
		// back as an empty string.
		String defaultInput = getDefaultInputMethod();
		// 除去自己
		if (pkg.equals(packageName))
			return false;
		// 除去输入法
		if (defaultInput.contains(pkg)) {
			// The setting is matched with contains, so any substring of it passes; "android" is
			// left out because it would also match inside longer names.
			if (!"android".equals(pkg)) {
				return false;
			}
		}
		if (ProcessWhiteList.isResolvedPackage(pkg))
			return false;

		// A failed lookup leaves packageInfo null, so sharedUserId stays null and both shared-id
		// checks below return false.
		PackageInfo packageInfo = null;
		try {
			packageInfo = SafePackageManager.getPackageInfo(packageManager, pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String sharedUserId = null;
		if (packageInfo != null) {
			sharedUserId = packageInfo.sharedUserId;
		}

		// 白名单
		if (ProcessWhiteList.isWhiteListed(sharedUserId)) {
			return false;
		}

		// 除去正在使用的wll
		if (ProcessWhiteList.isCurrentWallpaper(pkg)) {
			return false;
		}
		if (ProcessWhiteList.isPhoneUid(sharedUserId)) {
			return false;
		}

		//除去有壁纸服务的应用
		if (ProcessWhiteList.hasWallpaperPermission(pkg)) {
			return false;
		}
		//设置
		if ("com.android.settings".equals(processInfo.packageName)) {
			return false;
		}

		// Foreground processes are never killed here. For a background one with importance 5,
		// count -1 and limit 2, isWithinLimit gives false, so it is killed; with limit 3 it is
		// kept.
		if (!processInfo.foreground) {
			return processInfo.importance == 0 || !ProcessWhiteList.isWithinLimit(processInfo.count,processInfo.limit);
		}
		return false;
	}

	private String getDefaultInputMethod() {
		String s = null;

		try {
			s = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD);
		} catch (Throwable er) {
		}
		if (s == null) {
			return "";
		}
		return s;
	}
}
