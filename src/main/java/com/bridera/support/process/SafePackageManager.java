/*
 * Wraps PackageManager queries so that a RuntimeException from the system is retried once instead
 * of failing at once. Each public query builds a RetryTask whose call runs the query. On failure,
 * execute counts it in a shared counter, clears cached package manager fields by reflection, and
 * waits two seconds off the main thread before the retry. Passing force returns null on the first
 * failure with no retry. The two lookups that throw NameNotFoundException skip retries on the main
 * thread and return null there; off it, they turn a null result into that exception.
 */
package com.bridera.support.process;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import com.bridera.support.app.AppContext;
import com.bridera.support.util.Logger;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SafePackageManager {

	/**
	 * failureCount is shared by all calls and never reset here. Once it exceeds 30, the first
	 * failure of any call throws at once, but the reset and (off the main thread) sleep still run
	 * before that.
	 */
	private static int maxFailureCount = 30;
	private static final AtomicInteger failureCount = new AtomicInteger();
	/**
	 * Boxed value unboxed for Thread.sleep: 2000 ms between attempts.
	 */
	private static final Long retryDelayMs = 2000L;

	/**
	 * No-op sink for the failure dropped by a forced RetryTask.
	 */
	public static void ignoreException(RuntimeException e) {

	}

	/**
	 * retryCount is the zero-based attempt index, so a second failure in one call (index 1) always
	 * rethrows wrapped. A first failure rethrows only once failureCount is above 30; otherwise it
	 * is printed and the caller retries.
	 */
	private static void handleFailure(int retryCount, RuntimeException e) {
		if (retryCount == 1 || failureCount.get() > maxFailureCount) {
			throw new RuntimeException(e);
		} else {
			e.printStackTrace();
		}
	}

	public static List<PackageInfo> getInstalledPackages(
			final PackageManager packageManager, final int flags) {
		return getInstalledPackages(packageManager, flags, false);
	}

	public static List<PackageInfo> getInstalledPackages(
			final PackageManager packageManager, final int flags,
			final boolean force) {
		return new RetryTask<List<PackageInfo>>(force) {

			@Override
			public List<PackageInfo> call() {
				return packageManager.getInstalledPackages(flags);
			}

		}.execute();
	}

	public static Intent getLaunchIntent(final PackageManager packageManager,
			final String packageName) {
		return getLaunchIntent(packageManager, packageName, false);
	}

	public static Intent getLaunchIntent(final PackageManager packageManager,
			final String packageName, final boolean force) {
		return new RetryTask<Intent>(force) {

			@Override
			public Intent call() {
				return packageManager.getLaunchIntentForPackage(packageName);
			}

		}.execute();
	}

	public static CharSequence getAppLabel(final PackageManager packageManager,
			final ApplicationInfo info) {
		return getAppLabel(packageManager, info, false);
	}

	public static CharSequence getAppLabel(final PackageManager packageManager,
			final ApplicationInfo info, final boolean force) {
		return new RetryTask<CharSequence>(force) {

			@Override
			public CharSequence call() {
				return packageManager.getApplicationLabel(info);
			}

		}.execute();
	}

	public static List<ResolveInfo> queryActivities(
			final PackageManager packageManager, final Intent intent,
			final int flags) {
		return queryActivities(packageManager, intent, flags, false);
	}

	public static List<ResolveInfo> queryActivities(
			final PackageManager packageManager, final Intent intent,
			final int flags, final boolean force) {
		return new RetryTask<List<ResolveInfo>>(force) {

			@Override
			public List<ResolveInfo> call() {
				return packageManager.queryIntentActivities(intent, flags);
			}

		}.execute();
	}

	/**
	 * Treats a thread as main if its id is 1 or its name is main; the answer decides whether
	 * lookups retry and whether execute sleeps.
	 */
	private static boolean isMainThread() {
		Thread	currentThread = Thread.currentThread();
		String currentName = currentThread.getName();
		return currentThread.getId() == 1 || (currentName != null && "main".equals(currentName));
	}

	public static ApplicationInfo getApplicationInfo(
			final PackageManager packageManager, final String packageName,
			final int flags) throws NameNotFoundException {
		return getApplicationInfo(packageManager, packageName, flags, false);
	}

	public static ApplicationInfo getApplicationInfo(
			final PackageManager packageManager, final String packageName,
			final int flags, final boolean force) throws NameNotFoundException {
		ApplicationInfo result = null;
		// On the main thread there is no retry or sleep; any exception, including
		// NameNotFoundException, yields null instead of being thrown.
		if (isMainThread()) {
			try {
				result = packageManager.getApplicationInfo(packageName, flags);
			} catch (Exception e) {
				result = null;
			}
		} else {
			result = new RetryTask<ApplicationInfo>(force) {

				@Override
				public ApplicationInfo call() {
					// A missing package becomes null here and, being a checked exception, is not
					// retried; the null then becomes NameNotFoundException below. With force, a
					// RuntimeException also gives null and so the same exception.
					ApplicationInfo result = null;
					try {
						result = packageManager.getApplicationInfo(packageName,
								flags);
					} catch (NameNotFoundException e) {
						result = null;
					}
					return result;
				}

			}.execute();
			if (result == null) {
				throw new NameNotFoundException(packageName);
			}
		}
		return result;
	}

	public static PackageInfo getPackageInfo(
			final PackageManager packageManager, final String packageName,
			final int flags) throws NameNotFoundException {
		return getPackageInfo(packageManager, packageName, flags, false);
	}

	public static PackageInfo getPackageInfo(
			final PackageManager packageManager, final String packageName,
			final int flags, final boolean force) throws NameNotFoundException {
		PackageInfo result = null;
		// Same split as getApplicationInfo with the branches swapped: off the main thread a null
		// result throws, while on it errors are printed and null is returned.
		if (!isMainThread()) {
			result = new RetryTask<PackageInfo>(force) {

				@Override
				public PackageInfo call() {
					PackageInfo result = null;
					try {
						result = packageManager
								.getPackageInfo(packageName, flags);
					} catch (NameNotFoundException e) {
						result = null;
					}
					return result;
				}

			}.execute();
			if (result == null) {
				throw new NameNotFoundException(packageName);
			}
		} else {
			try {
				result = packageManager.getPackageInfo(packageName, flags);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	// Clears the cached package manager references via reflection so they get recreated
	private static void resetPackageManager() {
		Context ctx = AppContext.getContext();
		
		// Runs only when the application context's class extends Application directly; the
		// superclass of Application, ContextWrapper, is then searched for its mBase field, which
		// holds the wrapped base context.
		if(ctx != null && ctx.getClass().getSuperclass().equals(Application.class)) { 
			Class<?> contextImpl = ctx.getClass().getSuperclass().getSuperclass();
			if (contextImpl != null) {
				try {
					Field mBase = contextImpl.getDeclaredField("mBase");
					mBase.setAccessible(true);
					Object mBaseObj = mBase.get(ctx);
					Class<? extends Object> mBaseClz = mBaseObj.getClass();
					// getDeclaredField throws when a field is absent, so the first missing field
					// jumps to the catch and skips all later clearing.
					Field mMainThread = mBaseClz.getDeclaredField("mMainThread");
					if(mMainThread != null) {
						Logger.debug("pms", "has mMainThread");
						mMainThread.setAccessible(true);
						Object mainThreadInstance = mMainThread.get(mBaseObj);
						if(mainThreadInstance != null) {
							// Nulls a field on the object held in mMainThread; below, the
							// mPackageManager field of the base context itself is nulled too.
							Field sPackageManager = mainThreadInstance.getClass().getDeclaredField("sPackageManager");
							if(sPackageManager != null) {
								Logger.info("pms", "clear sPackageManager");
								sPackageManager.setAccessible(true);
								sPackageManager.set(mainThreadInstance, null);
							}
						}
					}
					
					if(mBaseObj != null) {
						Logger.debug("pms", "null != mBase");
						Field mPackageManager = mBaseClz.getDeclaredField("mPackageManager");
						if(mPackageManager != null) {
							Logger.info("pms", "clear packageManager");
							mPackageManager.setAccessible(true);
							mPackageManager.set(mBaseObj, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static abstract class RetryTask<T> {
		private boolean force = false;

		public RetryTask(boolean force) {
			this.force = force;
		}

		public abstract T call();

		/**
		 * Without force, each failure runs handleFailure, counts, resets and, off the main thread,
		 * sleeps 2000 ms before the next attempt. An interrupt during the sleep is only logged and
		 * the retry still runs.
		 */
		public T execute() {
			T result = null;
			// At most two attempts; break ends the loop on success or on a forced failure, and the
			// result stays null unless call returned.
			for (int retry = 0; retry < 2; retry++) {
				try {
					result = call();
					break;
				} catch (RuntimeException e) {
					if (!force) {
						// handleFailure runs first, so when it throws, the counter, reset and
						// sleep are skipped. Example: a first attempt fails with the count at 5;
						// the error is printed, the count becomes 6, the fields are cleared, the
						// thread sleeps, and a second failure then throws.
						handleFailure(retry, e);
						failureCount.incrementAndGet();
						resetPackageManager();
						try {
							if (!isMainThread()) {
								Thread.sleep(retryDelayMs);
							}
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
						continue;
					} else {
						ignoreException(e);
						break;
					}
				}
			}
			return result;
		}
	}

}
