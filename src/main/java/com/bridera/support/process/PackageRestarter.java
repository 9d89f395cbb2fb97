/*
 * Stops a named package on the device and picks the method from the SDK level and the caller's
 * flags. getInstance lazily builds one shared instance. restartPackage first checks that the
 * package is installed. It then either stops the package's running services and calls
 * ActivityManager.restartPackage, or sends a service-call command through ShellExecutor. Service
 * stopping takes a fresh running-services snapshot under a private lock and keeps ServiceInfo
 * lookups cached per component across calls.
 */
package com.bridera.support.process;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;

import com.bridera.support.app.AppContext;
import com.bridera.support.shell.ShellExecutor;
import com.bridera.support.util.AndroidVersion;

import java.util.HashMap;
import java.util.List;

final class PackageRestarter {
	private static PackageRestarter instance;
	private static int[] levels = {0, 1, 2, 4, 9, 15};
	private Context context;
	private PackageManager packageManager;
	private ActivityManager activityManager;
	private List<ActivityManager.RunningServiceInfo> runningServices;
	private HashMap<ComponentName, ServiceInfo> serviceInfoCache = new HashMap<ComponentName, ServiceInfo>();
	/**
	 * Zero-length array used only as a monitor; it guards runningServices and serviceInfoCache,
	 * which stopPackageServices reads and writes.
	 */
	private byte[] lock = new byte[0];

	public PackageRestarter(Context _context) {
		context = _context;
		packageManager = context.getPackageManager();
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Builds the shared instance from AppContext on the first call; the class lock makes
	 * concurrent first calls create only one.
	 */
	public static PackageRestarter getInstance() {
		synchronized (PackageRestarter.class) {
			if (instance == null) {
				instance = new PackageRestarter(AppContext.getContext());
			}
			return instance;
		}
	}

	public boolean restartPackage(String packageName, boolean useCallServiceApi,
			boolean bUseShell) throws NameNotFoundException {
		return doRestartPackage(packageName, useCallServiceApi, bUseShell);
	}

	private boolean doRestartPackage(String packageName,
			boolean useCallServiceApi, boolean bUseShell)
			throws NameNotFoundException {
		int apiVersion = AndroidVersion.getSdkInt();
		try {
			// Checks only that the package exists; any failure, not just NameNotFoundException, is
			// rethrown as NameNotFoundException so callers see one checked type.
			packageManager.getPackageInfo(packageName, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NameNotFoundException("pm exception(selfdefined)");
		}

		// SDK 5 to 7 always take the service-stop path; SDK 8 and up choose by flags, and
		// useCallServiceApi wins over bUseShell; below 5 nothing is done, yet true is still
		// returned.
		if (apiVersion >= 5 && apiVersion <= 7) {
			stopPackageServices(packageName);
			activityManager.restartPackage(packageName);
		} else if (apiVersion >= 8) {
			// Force-stops the package through the activity manager binder
			String command = "service call activity 79 s16 " + packageName;
			if (useCallServiceApi) {
				ShellExecutor.execute(-1, command);
			} else if (bUseShell) {
				ShellExecutor.executeInShell(-1, null, command);
			} else {
				stopPackageServices(packageName);
				activityManager.restartPackage(packageName);
			}
		}
		// True means only that the package was found and a stop was issued; no result of the stop
		// is checked.
		return true;
	}

	/**
	 * Only services in the runningServices snapshot, taken at each call, are considered, and
	 * nothing is stopped while it is null. Only exported services that need no permission are stopped. Failed ServiceInfo
	 * lookups are not cached, so they are retried on the next call.
	 */
	private void stopPackageServices(String packageName) {
		synchronized (lock) {
			runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
			if (runningServices != null) {
				for (ActivityManager.RunningServiceInfo service : runningServices) {
					// Keeps only entries of the target package, so a package with no running
					// services stops nothing.
					if (service.service.getPackageName().equals(packageName)) {
						ServiceInfo si = serviceInfoCache.get(service.service);
						if (si == null) {
							try {
								si = packageManager.getServiceInfo(
										service.service, 0);
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							} catch (RuntimeException ex) {
							}
							if (si != null) {
								serviceInfoCache.put(service.service, si);
							}
						}

						if (si != null) {
							if (si.permission == null && si.exported) {
								Intent stopIntent = new Intent();
								stopIntent.setComponent(service.service);
								try {
									context.stopService(stopIntent);
								} catch (Exception e) {

								}
							}
						}
					}
				}
			}
		}
	}
}
