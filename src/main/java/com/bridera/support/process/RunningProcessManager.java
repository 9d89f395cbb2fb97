/*
 * Lists recently used or most-launched apps as ComponentNames and builds process records for a
 * stored set of package names. On API 21 and up the recent lists come from UsageStatsManager, and
 * below that from ActivityManager recent tasks; the queries can drop system packages and this
 * app's own package and can map a package to a launcher activity. The process path reads the
 * stored package set, attaches the pid of a running process, optionally adds shared user id and
 * memory figures, then merges records that share a package name. The package set is kept in
 * preferences through ProcessDao and is rebuilt from installed non-system packages the first time
 * it is read in a process. Callers use the one instance from getInstance, and a static lock guards
 * memory updates and edits to the stored set.
 */
package com.bridera.support.process;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.compat.LauncherActivityInfoCompat;
import com.bridera.launcher.compat.LauncherAppsCompat;
import com.bridera.launcher.compat.UserHandleCompat;
import com.bridera.support.app.AppContext;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.Logger;
import com.bridera.support.memory.MemoryInfo;
import com.bridera.support.permission.PermissionState;
import com.bridera.support.permission.grant.UsageStatsGranter;
import com.bridera.support.process.filter.Filter;
import com.bridera.support.process.model.ProcessInfo;
import com.bridera.support.process.model.ProcessInfoParcel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RunningProcessManager {
    /**
     * Pre-21 path: walks recent tasks newest first and returns up to limit components. Duplicates
     * are not removed, so one app with two tasks can appear twice.
     */
    public static List<ComponentName> queryRecentTaskComponents(int limit, boolean useLauncherActivity, boolean includeSystemApps, boolean includeSelf) {
        List<ComponentName> arrayList = new ArrayList<>();
        // The string "activity" is the ACTIVITY_SERVICE name, so the cast to ActivityManager
        // holds.
        ActivityManager activityManager = (ActivityManager) AppContext.getContext().getSystemService("activity");
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        // Twice the limit is fetched because entries can be skipped below. With
        // RECENT_WITH_EXCLUDED, tasks hidden from recents are listed too.
        List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(limit * 2, ActivityManager.RECENT_WITH_EXCLUDED);
        // No recent tasks available gives an empty list, never null.
        if (recentTasks == null) {
            return arrayList;
        }
        for (ActivityManager.RecentTaskInfo recentTaskInfo : recentTasks) {
            // The size is checked before each task, so the walk stops as soon as limit entries
            // have been collected, even if more tasks remain.
            if (arrayList.size() >= limit) {
                return arrayList;
            }
            ComponentName componentName;
            // origActivity is used when set; otherwise the task's base intent is resolved to find
            // the activity it would start.
            if (recentTaskInfo.origActivity != null) {
                if (!includeSelf && recentTaskInfo.origActivity.getPackageName().equals(AppContext.getContext().getPackageName())) {
                    continue;
                }
                componentName = recentTaskInfo.origActivity;
            } else {
                ResolveInfo resolveActivity = packageManager.resolveActivity(recentTaskInfo.baseIntent, 0);
                if (resolveActivity != null && resolveActivity.activityInfo != null) {
                    if (!includeSelf && resolveActivity.activityInfo.packageName.equals(AppContext.getContext().getPackageName())) {
                        continue;
                    }
                    // The package/class string is turned back into a ComponentName; for example,
                    // package "a.b" with activity "a.b.Main" gives "a.b/a.b.Main".
                    componentName = ComponentName.unflattenFromString(resolveActivity.activityInfo.packageName + "/" + resolveActivity.activityInfo.name);
                } else {
                    componentName = null;
                }
            }
            // A task whose intent resolves to nothing leaves componentName null and is skipped
            // without counting toward limit.
            if (componentName != null) {
                if (!includeSystemApps) {
                    try {
                        // FLAG_SYSTEM is a bit test on the application flags; a null PackageInfo
                        // counts as non-system and is kept.
                        PackageInfo packageInfo = SafePackageManager.getPackageInfo(AppContext.getContext().getPackageManager(), componentName.getPackageName(), 0);
                        // A package that cannot be found is logged and kept.
                        if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // With useLauncherActivity the task's component is swapped for a launcher-visible
                // activity of the same package in the current user.
                if (useLauncherActivity) {
                    List<LauncherActivityInfoCompat> activityList = LauncherAppsCompat.getInstance(AppContext.getContext()).getActivityList(componentName.getPackageName(), UserHandleCompat.myUserHandle());
                    if (activityList != null) {
                        // If the task's own activity is in the launcher list, that activity is
                        // added; otherwise the package's first launcher activity is used, and a
                        // package with no launcher activities adds nothing.
                        boolean matched = false;
                        for (LauncherActivityInfoCompat activityInfo : activityList) {
                            if (componentName.equals(activityInfo.getComponentName())) {
                                arrayList.add(activityInfo.getComponentName());
                                matched = true;
                            }
                        }
                        if (!matched && activityList.size() > 0) {
                            arrayList.add(activityList.get(0).getComponentName());
                        }
                    }
                } else {
                    // Without launcher mapping the raw task component is returned, which may be an
                    // activity that cannot be launched directly.
                    arrayList.add(componentName);
                }
            }
        }
        return arrayList;
    }

    /**
     * API 21+ path: reads the last 24 hours of daily usage stats and returns up to limit packages,
     * ordered by last time used.
     */
    @TargetApi(21)
    private static List<ComponentName> queryUsageComponents(int limit, boolean useLauncherActivity, boolean includeSystemApps, boolean includeSelf) {
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(AppContext.getContext());
        List<ComponentName> arrayList = new ArrayList<>();
        // The string "usagestats" is the USAGE_STATS_SERVICE name.
        UsageStatsManager usageStatsManager = (UsageStatsManager) AppContext.getContext().getSystemService("usagestats");
        long currentTimeMillis = System.currentTimeMillis();
        // 86400000 ms is 24 hours.
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - 86400000L, currentTimeMillis);
        String ownPackageName = AppContext.getContext().getPackageName();
        // An empty result is treated the same as null, which is what the query gives when usage
        // access is not granted.
        if (queryUsageStats == null || queryUsageStats.size() == 0) {
            // Nothing returned: call the granter for this package and query once more
            if (PermissionState.check(false) == 0) {
                UsageStatsGranter.grant(ownPackageName);
                queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - 86400000L, currentTimeMillis);
            }
        }
        // A retry that still returns null gives an empty list; an empty list falls through the
        // loop and is returned empty as well.
        if (queryUsageStats == null) {
            return arrayList;
        }
        // Most recently used first
        Collections.sort(queryUsageStats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats stats, UsageStats otherStats) {
                // The arguments are swapped in the comparison to get descending order;
                // Long.compare avoids the overflow that subtracting timestamps could cause.
                return Long.compare(otherStats.getLastTimeUsed(), stats.getLastTimeUsed());
            }
        });
        // count tracks accepted packages instead of the list size, because a package with no
        // launcher activity is counted but adds nothing; with limit 3 and one such package, the
        // result holds only 2 entries.
        int count = 0;
        for (UsageStats usageStats : queryUsageStats) {
            if (count >= limit) {
                return arrayList;
            }
            String packageName = usageStats.getPackageName();
            // The own package is skipped before the system check, so it never takes up a slot when
            // includeSelf is false.
            if (includeSelf || !ownPackageName.equals(packageName)) {
                if (!includeSystemApps) {
                    try {
                        PackageInfo packageInfo = SafePackageManager.getPackageInfo(AppContext.getContext().getPackageManager(), packageName, 0);
                        if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            // Nulling packageName marks the package as filtered out, so it is
                            // neither added nor counted.
                            packageName = null;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (packageName != null) {
                    if (useLauncherActivity) {
                        List<LauncherActivityInfoCompat> activityList = launcherApps.getActivityList(packageName, UserHandleCompat.myUserHandle());
                        if (activityList != null && activityList.size() > 0) {
                            arrayList.add(activityList.get(0).getComponentName());
                        }
                    } else {
                        // Without launcher mapping only the package is known, so the class name is
                        // the empty string.
                        arrayList.add(new ComponentName(packageName, ""));
                    }
                    count++;
                }
            }
        }
        return arrayList;
    }

    /**
     * Recent apps as launcher activities, excluding this app's own package.
     */
    public List<ComponentName> getRecentComponents(int limit, boolean includeSystemApps) {
        if (Build.VERSION.SDK_INT >= 21) {
            return queryUsageComponents(limit, true, includeSystemApps, false);
        }
        return queryRecentTaskComponents(limit, true, includeSystemApps, false);
    }

    /**
     * Same lists as getRecentComponents but without launcher mapping, so on API 21+ the components
     * carry empty class names.
     */
    public List<ComponentName> getUsageComponents(int limit, boolean includeSystemApps) {
        if (Build.VERSION.SDK_INT >= 21) {
            return queryUsageComponents(limit, false, includeSystemApps, false);
        }
        return queryRecentTaskComponents(limit, false, includeSystemApps, false);
    }

    /**
     * Unlike the other queries, this one includes this app's own package, so the front app can be
     * this one.
     */
    public ComponentName getTopComponent(int limit, boolean includeSystemApps) {
        List<ComponentName> components;
        if (Build.VERSION.SDK_INT >= 21) {
            components = queryUsageComponents(limit, true, includeSystemApps, true);
        } else {
            components = queryRecentTaskComponents(limit, true, includeSystemApps, true);
        }
        // The first entry is the most recent one, by last time used on API 21+ or by recent task
        // order below it.
        if (components == null || components.size() < 1) {
            return null;
        }
        return components.get(0);
    }

    /**
     * Only the API 21+ launch-count query is available; older systems get null rather than an
     * empty list.
     */
    public List<ComponentName> getUsageStatsComponents(int limit, boolean includeSystemApps) {
        if (Build.VERSION.SDK_INT >= 21) {
            return getLaunchCountComponents(limit, includeSystemApps);
        }
        return null;
    }

    /**
     * Returns up to limit launchable components, most-launched first, drawn from yearly usage
     * buckets covering the last year; this app's own package is always excluded.
     */
    @TargetApi(21)
    public static List<ComponentName> getLaunchCountComponents(int limit, boolean includeSystemApps) {
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        List<ComponentName> arrayList = new ArrayList<>();
        Calendar instance = Calendar.getInstance();
        // The window starts one year back.
        instance.add(Calendar.YEAR, -1);
        UsageStatsManager usageStatsManager = (UsageStatsManager) AppContext.getContext().getSystemService("usagestats");
        long currentTimeMillis = System.currentTimeMillis();
        // The yearly interval can return more than one bucket for a package, so the same component
        // may be added more than once.
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, instance.getTimeInMillis(), currentTimeMillis);
        String ownPackageName = AppContext.getContext().getPackageName();
        if (queryUsageStats == null || queryUsageStats.size() == 0) {
            // Nothing returned: call the granter for this package and query once more
            if (PermissionState.check(false) == 0) {
                UsageStatsGranter.grant(ownPackageName);
                queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, instance.getTimeInMillis(), currentTimeMillis);
            }
        }
        // Same fallback as the daily query: null after the retry gives an empty list.
        if (queryUsageStats == null) {
            return arrayList;
        }
        // Ordered by the launch count read through reflection
        Collections.sort(queryUsageStats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats stats, UsageStats otherStats) {
                // If the reflective read fails after the first value was read, that value is
                // compared against 0; if it fails at once, both counts are 0 and the pair counts
                // as equal.
                int launchCount = 0;
                int otherLaunchCount;
                try {
                    Field field = UsageStats.class.getField("mLaunchCount");
                    launchCount = (Integer) field.get(stats);
                    otherLaunchCount = (Integer) field.get(otherStats);
                } catch (Exception e) {
                    e.printStackTrace();
                    otherLaunchCount = 0;
                }
                // Most launches first.
                return otherLaunchCount - launchCount;
            }
        });
        // The list is walked in full, with limit checked only after a package passes the filters.
        for (UsageStats usageStats : queryUsageStats) {
            String packageName = usageStats.getPackageName();
            // The own package is skipped here regardless of any flag.
            if (!ownPackageName.equals(packageName)) {
                if (!includeSystemApps) {
                    try {
                        PackageInfo packageInfo = SafePackageManager.getPackageInfo(AppContext.getContext().getPackageManager(), packageName, 0);
                        if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            packageName = null;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (packageName != null) {
                    // The component comes from the package's launch intent, not from the usage
                    // record, so packages with no launch intent are dropped.
                    Intent launchIntent = SafePackageManager.getLaunchIntent(packageManager, packageName);
                    if (launchIntent != null) {
                        arrayList.add(launchIntent.getComponent());
                    }
                    // The check comes after the add, so limit 0 still returns one component if the
                    // first package that passes the filters has a launch intent.
                    if (arrayList.size() >= limit) {
                        break;
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds records for the stored packages that pass filter, adds memory figures when bit 256 of
     * flags is set, then merges records by package. Memory is read before the merge, so merged
     * records carry summed figures.
     */
    public List<ProcessInfoParcel> getSpecialProcessList(int flags, Filter filter) {
        Logger.debug("RunningProcessManager", "getSpecialProcessList");
        ArrayList<ProcessInfoParcel> processList = buildProcessRecords(getInstalledProcessRecords(), flags, filter);
        if ((flags & 256) != 0) {
            fillMemoryInfo(processList);
        }
        mergeDuplicateRecords(processList);
        return processList;
    }

    /**
     * Wraps each ProcessInfo that passes the filter in a ProcessInfoParcel; bit 1 of flags adds
     * the package's sharedUserId.
     */
    private ArrayList<ProcessInfoParcel> buildProcessRecords(ArrayList<ProcessInfo> processInfos, int flags, Filter filter) {
        ArrayList<ProcessInfoParcel> parcels = new ArrayList<>();
        for (ProcessInfo processInfo : processInfos) {
            // A null filter keeps every record; otherwise only those for which shouldKill returns
            // true are kept.
            if (filter != null && !filter.shouldKill(processInfo)) {
                continue;
            }
            ProcessInfoParcel processInfoParcel = new ProcessInfoParcel();
            processInfoParcel.info = processInfo;
            // A failed package lookup leaves sharedUserId unset instead of dropping the record.
            if ((flags & 1) != 0) {
                PackageInfo packageInfo;
                try {
                    packageInfo = SafePackageManager.getPackageInfo(AppContext.getContext().getPackageManager(), processInfo.packageName, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    packageInfo = null;
                }
                if (packageInfo != null) {
                    processInfoParcel.sharedUserId = packageInfo.sharedUserId;
                }
            }
            // The parcel gets a fresh ProcessInfo holding only these fields; isSystem and label
            // are not copied into it, and the label is stored as appName instead.
            ProcessInfo infoCopy = new ProcessInfo();
            infoCopy.processName = processInfo.processName;
            infoCopy.packageName = processInfo.packageName;
            infoCopy.pid = processInfo.pid;
            infoCopy.uid = processInfo.uid;
            infoCopy.importance = processInfo.importance;
            infoCopy.processName = processInfo.processName;
            processInfoParcel.info = infoCopy;
            processInfoParcel.appName = processInfo.label;
            parcels.add(processInfoParcel);
        }
        return parcels;
    }

    // Folds a record into an earlier one with the same package name and drops it
    private void mergeDuplicateRecords(List<ProcessInfoParcel> list) {
        // Lists of fewer than two records cannot have duplicates and are left untouched.
        if (list != null) {
            if (list.size() >= 2) {
                Iterator<ProcessInfoParcel> iterator = list.iterator();
                while (iterator.hasNext()) {
                    ProcessInfoParcel processInfoParcel = iterator.next();
                    boolean merged = false;
                    // The inner scan starts at the head and stops on reaching the current record,
                    // so only earlier records are matched. Removal happens through the outer
                    // iterator after this loop ends.
                    for (ProcessInfoParcel earlierParcel : list) {
                        if (earlierParcel == processInfoParcel) {
                            break;
                        }
                        // Records with a null package name are never merged. The condition is a
                        // negated list of reasons to skip, so the block runs only when both names
                        // exist and are equal.
                        if (!(earlierParcel == null || processInfoParcel == null || earlierParcel.info.packageName == null || processInfoParcel.info.packageName == null || processInfoParcel.info.packageName.compareTo(earlierParcel.info.packageName) != 0)) {
                            merged = true;
                            earlierParcel.pss += processInfoParcel.pss;
                            earlierParcel.privateDirty += processInfoParcel.privateDirty;
                            break;
                        }
                    }
                    if (merged) {
                        // Example: A(pss 10), B(pss 5), A(pss 7) becomes A(pss 17), B(pss 5); the
                        // first record for each package survives.
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Reads memory for parcels whose pss or privateDirty is not yet positive, re-queries the
     * results whose totals are not positive, then copies the figures into the parcels.
     */
    private void fillMemoryInfo(List<ProcessInfoParcel> list) {
        if (list != null) {
            List<Integer> pidList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ProcessInfoParcel processInfoParcel = list.get(i);
                // Records with no running process still carry pid 0 and are queried;
                // applyMemoryStats later ignores results for pid 0.
                if (processInfoParcel.pss <= 0 || processInfoParcel.privateDirty <= 0) {
                    pidList.add(Integer.valueOf(processInfoParcel.info.pid));
                }
            }
            // queryProcessMemory takes a primitive int array, so the boxed list is copied into
            // one.
            int[] pids = new int[pidList.size()];
            for (int i = 0; i < pidList.size(); i++) {
                pids[i] = pidList.get(i).intValue();
            }
            MemoryInfo.ProcessMemory[] processMemories = MemoryInfo.getInstance().queryProcessMemory(pids);
            if (processMemories != null) {
                List<MemoryInfo.ProcessMemory> incompleteList = new ArrayList<>();
                for (int i = 0; i < processMemories.length; i++) {
                    // Any result with a zero or negative PSS or private-dirty total goes into the
                    // refresh batch.
                    if (processMemories[i].memoryInfo.getTotalPss() <= 0 || processMemories[i].memoryInfo.getTotalPrivateDirty() <= 0) {
                        incompleteList.add(processMemories[i]);
                    }
                }
                if (incompleteList.size() > 0) {
                    MemoryInfo.ProcessMemory[] processMemoryArr = new MemoryInfo.ProcessMemory[incompleteList.size()];
                    for (int i = 0; i < incompleteList.size(); i++) {
                        processMemoryArr[i] = incompleteList.get(i);
                    }
                    // Only the incomplete results are passed here, and the full processMemories
                    // array is applied afterwards.
                    MemoryInfo.getInstance().refreshProcessMemory(processMemoryArr);
                }
                // The static lock also guards edits to the stored package set, so these parcel
                // updates and those edits never run at the same time.
                synchronized (lock) {
                    for (MemoryInfo.ProcessMemory processMemory : processMemories) {
                        applyMemoryStats(list, processMemory);
                    }
                }
            }
        }
    }

    /**
     * Copies one memory result into every parcel with the same pid; results with pid 0 or no
     * memory data are ignored.
     */
    private void applyMemoryStats(List<ProcessInfoParcel> list, MemoryInfo.ProcessMemory processMemory) {
        if (list != null && processMemory != null && processMemory.pid != 0 && processMemory.memoryInfo != null) {
            for (int i = 0; i < list.size(); i++) {
                ProcessInfoParcel processInfoParcel = list.get(i);
                if (processInfoParcel.info.pid == processMemory.pid) {
                    // The totals are scaled by 1024 before being stored; for example, a PSS total
                    // of 2048 becomes 2097152.
                    int totalPss = processMemory.memoryInfo.getTotalPss() * 1024;
                    int totalPrivateDirty = processMemory.memoryInfo.getTotalPrivateDirty() * 1024;
                    processInfoParcel.pss = totalPss;
                    processInfoParcel.privateDirty = totalPrivateDirty;
                }
            }
        }
    }

    /**
     * Adds a package to the stored set that getSpecialProcessList reads.
     */
    public void savePackageList(String packageName) {
        synchronized (lock) {
            PrefsRegistry.getInstance(ProcessDao.class).addToStringSet("PREFERENCE_PACKAGE_LIST", packageName);
        }
    }

    /**
     * Removes a package from the stored set; the removal is skipped by getPackageNameSet until the
     * first rescan in this process has run.
     */
    public void removePackageList(String packageName) {
        synchronized (lock) {
            PrefsRegistry.getInstance(ProcessDao.class).removeFromStringSet("PREFERENCE_PACKAGE_LIST", packageName);
        }
    }

    /**
     * One record per stored package, with the pid of its first running process (else 0). Packages
     * flagged FLAG_STOPPED are skipped. A failing lookup is logged and only that package
     * is dropped.
     */
    private ArrayList<ProcessInfo> getInstalledProcessRecords() {
        // getPackageNameSet returns either the stored set or a freshly scanned one, and both paths
        // give a non-null set.
        ArrayList<ProcessInfo> arrayList = new ArrayList<>();
        Set<String> packageNameSet = getPackageNameSet();
        // Locking on the set itself keeps iteration from overlapping other code that locks on the
        // same object.
        synchronized (packageNameSet) {
            if (!(packageNameSet == null || packageNameSet.size() <= 0)) {
                // The running process list is fetched once and reused for every package.
                PackageManager packageManager = AppContext.getContext().getPackageManager();
                if (packageManager != null) {
                    List<ActivityManager.RunningAppProcessInfo> runningProcesses = ((ActivityManager) AppContext.getContext().getSystemService("activity")).getRunningAppProcesses();
                    for (String packageName : packageNameSet) {
                        try {
                            ApplicationInfo applicationInfo = SafePackageManager.getApplicationInfo(packageManager, packageName, 0);
                            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0) {
                                ProcessInfo processInfo = new ProcessInfo();
                                processInfo.packageName = packageName;
                                processInfo.isSystem = false;
                                // The label is converted to a String so the record holds plain
                                // text.
                                processInfo.label = SafePackageManager.getAppLabel(packageManager, applicationInfo).toString();
                                // The pid of a running process of the package, so its memory can be read.
                                for (int i = 0; runningProcesses != null && i < runningProcesses.size(); i++) {
                                    ActivityManager.RunningAppProcessInfo running = runningProcesses.get(i);
                                    // pkgList holds every package loaded into the process, so a
                                    // package sharing a process with another still gets that
                                    // process's pid.
                                    if (running.pkgList != null && Arrays.asList(running.pkgList).contains(packageName)) {
                                        processInfo.pid = running.pid;
                                        break;
                                    }
                                }
                                arrayList.add(processInfo);
                            }
                        } catch (Exception e) {
                            Logger.error("RunningProcessManager", e.getMessage(), e);
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * The same ProcessDao instance from PrefsRegistry backs every read and write of the package
     * set.
     */
    private ProcessDao getPreferenceDao() {
        return PrefsRegistry.getInstance(ProcessDao.class);
    }

    /**
     * Until scanInstalledPackages has run once in this process, the stored set is ignored and
     * replaced by a fresh scan.
     */
    private Set<String> getPackageNameSet() {
        Set<String> stringSet = getPreferenceDao().getStringSet("PREFERENCE_PACKAGE_LIST", null);
        // After the first scan, the stored set is read as is, including changes from
        // savePackageList and removePackageList.
        return (stringSet != null && packageListLoaded) ? stringSet : scanInstalledPackages();
    }

    /**
     * Static, so the flag lasts for the process lifetime and is shared by all instances; it is set
     * at the start of scanInstalledPackages.
     */
    private static boolean packageListLoaded;

    /**
     * Packages with a default HOME activity; a package with several such activities is listed once
     * per activity.
     */
    public List<String> getLauncherPackageNames() {
        List<String> arrayList = new ArrayList<>();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // Every package with a HOME activity is listed.
        List<ResolveInfo> queryIntentActivities = LauncherApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null query result gives an empty list.
        if (queryIntentActivities != null) {
            for (ResolveInfo resolveInfo : queryIntentActivities) {
                arrayList.add(resolveInfo.activityInfo.packageName);
            }
        }
        return arrayList;
    }

    /**
     * Rebuilds the package set from installed non-system packages, writes it to preferences and
     * returns it.
     */
    private Set<String> scanInstalledPackages() {
        // The flag is set before the scan, so the next getPackageNameSet call reads the stored set
        // even if this scan found nothing.
        packageListLoaded = true;
        ProcessDao preferenceDao = getPreferenceDao();
        Set<String> hashSet = new HashSet<>();
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        if (packageManager != null) {
            // Only packages without FLAG_SYSTEM are kept.
            for (PackageInfo packageInfo : SafePackageManager.getInstalledPackages(packageManager, PackageManager.GET_UNINSTALLED_PACKAGES)) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    hashSet.add(packageInfo.packageName);
                }
            }
        }
        // The stored set is replaced as a whole, so packages added earlier through savePackageList
        // are lost.
        if (preferenceDao != null) {
            preferenceDao.putStringSet("PREFERENCE_PACKAGE_LIST", hashSet);
        }
        return hashSet;
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private RunningProcessManager() {
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still
     * share one object.
     */
    public static RunningProcessManager getInstance() {
        RunningProcessManager runningProcessManager;
        synchronized (RunningProcessManager.class) {
            if (instance == null) {
                instance = new RunningProcessManager();
            }
            runningProcessManager = instance;
        }
        return runningProcessManager;
    }

    /**
     * Created on the first getInstance call and kept for the process lifetime.
     */
    private static RunningProcessManager instance = null;
    /**
     * Shared by every instance; it guards memory updates to parcels and edits to the stored
     * package set.
     */
    private static Object lock = new Object();
}
