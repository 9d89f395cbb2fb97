/*
 * Static checks that DefaultFilter uses to spare processes. They match against a resolved activity
 * list, a shared-user-id white list, the phone shared user id, the live wallpaper in use, and
 * services guarded by the wallpaper bind permission, plus a numeric limit test. While
 * resolvedInfos or whiteList is null, its check returns false.
 */
package com.bridera.support.process.filter;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.bridera.support.app.AppContext;
import com.bridera.support.process.SafePackageManager;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessWhiteList {
	private static List<ResolveInfo> resolvedInfos;
	private static String[] whiteList;
	private static Object lock = new Object();
	private static final String[] phoneUids = new String[] { "android.uid.phone" };
	private static final String[] wallpaperPermissions = new String[] { "android.permission.BIND_WALLPAPER" };

	public static boolean isResolvedPackage(String pkgName) {
		if (resolvedInfos != null) {
			// Locks on the list itself, so code that changes it must hold the same monitor; null
			// entries are skipped and the first matching activity package returns true.
			synchronized (resolvedInfos) {
				for (ResolveInfo info : resolvedInfos) {
					if (info == null)
						continue;
					if (info.activityInfo.packageName.equals(pkgName))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * DefaultFilter passes a shared user id here; a null argument never matches.
	 */
	public static boolean isWhiteListed(String pkgName) {

		if (whiteList == null || whiteList.length <= 0)
			return false;
		for (String white : whiteList) {
			if (pkgName != null && pkgName.equals(white))
				return true;
		}
		return false;
	}

	public static boolean isCurrentWallpaper(String pkgName) {
		boolean need = false;
		// Any throwable from the lookup or the invoke is swallowed, leaving need false so the
		// package is not spared.
		try {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(AppContext.getContext());
			// looked up reflectively so a missing method only yields false
			Method liveMethod = wallpaperManager.getClass().getMethod("getWallpaperInfo");
			Object wallInfo = liveMethod.invoke(wallpaperManager);

			if (wallInfo != null && wallInfo instanceof WallpaperInfo) {
				String wallPackage = ((WallpaperInfo) wallInfo).getPackageName();
				if (wallPackage != null && wallPackage.equals(pkgName)) {
					need = true;
				} else {
					need = false;
				}
			} else {
				need = false;
			}
		} catch (Throwable th) {

		}

		return need;
	}

	public static boolean isPhoneUid(String uid) {
		if (uid == null) {
			return false;
		}
		for (String phone : phoneUids) {
			if (uid.equals(phone)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the package with its services and returns true if any service requires a permission
	 * in wallpaperPermissions; a failed lookup or a package without services gives false.
	 */
	public synchronized static boolean hasWallpaperPermission(String packageName) {
		PackageInfo pkgInfo = null;
		boolean ret = false;
		try {
			pkgInfo = SafePackageManager.getPackageInfo(AppContext.getContext().getPackageManager(), packageName,
					PackageManager.GET_SERVICES);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (pkgInfo == null || pkgInfo.services == null) {
			return ret;
		}
		for (ServiceInfo info : pkgInfo.services) {
			for (String perm : wallpaperPermissions) {
				if (info.permission != null && info.permission.equals(perm)) {
					return true;
				}
			}
		}
		return ret;
	}

	/**
	 * True unless importance is negative and importanceLimit is 2 or less: (-1, 2) gives false,
	 * while (-1, 3) and (0, 0) give true. DefaultFilter passes count and limit here.
	 */
	public static boolean isWithinLimit(int importance,int importanceLimit) {
		return importance >= 0 || importanceLimit > 2;
	}
}
