/*
 * Runs app freezing: frozen apps are recorded in FrozenAppDB, shown as frozen through the
 * launcher's freeze controller, and disabled or re-enabled by SystemAppControl. Public calls post
 * their database work to workerHandler on the model's worker looper, then push FrozenTask objects
 * onto taskQueue, which the single Frozen-Work-Thread drains. An app opened from the frozen set is
 * kept in FrozenAppDB.STATE_TMP_UNFROZEN; when the screen goes off while the device is idle,
 * message 101 refreezes those apps and stores their titles in FrozenSpDao. reportFrozenCount sends
 * the current frozen count to StatsManager after each change.
 */
package com.bridera.launcher.Frozen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.biz.process.WhiteListManager;
import com.bridera.launcher.helper.PackageHelper;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.receiver.LauncherCommonReceiver;
import com.bridera.launcher.util.BitmapCompressor;
import com.bridera.launcher.util.FreezeShortcutInstaller;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.system.SystemAppControl;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.process.RunningProcessManager;
import com.bridera.support.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

public class FrozenManager {
    private Context context;
    private static FrozenManager sInstance;
    /**
     * Static, so it is shared by every caller; importDisabledApps sets it to true for the length
     * of an import.
     */
    private static boolean frozenMode = false;
    private LauncherCommonPrefs appSettings;
    private FrozenSpDao spDao;

    public static boolean getFrozenMode() {
        return frozenMode;
    }

    public static void setFrozenMode(boolean mode) {
        frozenMode = mode;
    }

    /**
     * Clears JUST_FROZEN_SET only when the freeze-mode key changes to false; turning it back on
     * leaves the set as it is.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("KEY_FREEZE_MODE_ENBLED".equals(key)) {
                boolean enabled = appSettings.getBoolean("KEY_FREEZE_MODE_ENBLED", true);
                resetJustFrozenSet(enabled);
            }
        }
    };

    /**
     * Runs on LauncherModel's worker looper, so the posted runnables and message 101 run one after
     * another on that thread and never overlap each other.
     */
    private Handler workerHandler = new Handler(LauncherModel.getWorkerLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refreezes temporarily opened apps, but only if the freeze-mode setting (true
                // when unset) is on and DeviceStateMonitor allows it.
                case 101: {
                    boolean enabled = PrefsRegistry.getInstance(LauncherCommonPrefs.class).getBoolean("KEY_FREEZE_MODE_ENBLED", true);
                    if (enabled && DeviceStateMonitor.isStateAllowed(true)) {
                        List<FrozenAppInfo> appInfos = FrozenAppDB.getInstance(LauncherApplication.getContext()).getFrozenApps(FrozenAppDB.STATE_TMP_UNFROZEN);

                        List<String> activePackages = new ArrayList<String>();
                        final Set<String> frozenNames = new HashSet<String>();
                        // Each app is either skipped or moved back to STATE_FROZEN in the database
                        // and queued for disabling; earlier tasks for the package are not removed
                        // here.
                        for (FrozenAppInfo info : appInfos) {
                            if (WhiteListManager.getInstance().isMediaButtonReceiver(info.packageName)) {
                                continue;
                            }

                            // Read again for every app, so a package that has come to the front by
                            // this point is left unfrozen.
                            ComponentName cn = RunningProcessManager.getInstance().getTopComponent(1, false);
                            if (cn != null && cn.getPackageName().equals(info.packageName)) {
                                continue;
                            }
                            info.state = FrozenAppDB.STATE_FROZEN;
                            FrozenAppDB.getInstance(context).update(info);

                            FrozenTask task = new FrozenTask(info.packageName, 1);
                            enqueueTask(task, false);
                            activePackages.add(info.packageName);
                            frozenNames.add(info.title);
                        }
                        // Skipped when every app was skipped, so the controller, the stored title
                        // set and the stats are only touched when at least one package was
                        // refrozen.
                        if (activePackages.size() > 0) {
                            LauncherCore.getInstance().getFreezeController().setFrozen(activePackages, true);
                            // Holds titles, not package names, and replaces whatever set was
                            // stored before.
                            spDao.putStringSet("JUST_FROZEN_SET", frozenNames);
                            spDao.putBoolean("KEY_IS_LOCK_RE_FROZEN", true);

                            reportFrozenCount();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Tasks are pushed at the head and FrozenTaskThread takes from the head, so the most recently
     * queued task runs first.
     */
    private LinkedBlockingDeque<FrozenTask> taskQueue = new LinkedBlockingDeque<FrozenTask>();

    /**
     * Field initializers have already run at this point, so the listener, handler and queue exist
     * before the listener is registered and the thread starts taking tasks.
     */
    private FrozenManager(Context context) {
        this.context = context;
        spDao = PrefsRegistry.getInstance(FrozenSpDao.class);
        appSettings = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
        appSettings.registerListener(preferenceListener);

        new FrozenTaskThread("Frozen-Work-Thread").start();
    }

    /**
     * The first caller's context is kept for the life of the singleton; contexts passed in later
     * calls are ignored.
     */
    public static synchronized FrozenManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FrozenManager(context);
        }
        return sInstance;
    }

    /**
     * Each call registers a new receiver for both actions, so calling it twice makes one
     * screen-off post message 101 twice.
     */
    public void registerScreenReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    boolean idle = DeviceStateMonitor.isIdle();
                    // Only an idle device schedules the refreeze, three seconds later; a screen-on
                    // inside that window cancels it by removing the pending message.
                    if (idle) {
                        workerHandler.sendEmptyMessageDelayed(101, 3000);
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    workerHandler.removeMessages(101);
                }
            }
        };
        LauncherCommonReceiver.registerReceiver(Intent.ACTION_SCREEN_OFF, receiver);
        LauncherCommonReceiver.registerReceiver(Intent.ACTION_SCREEN_ON, receiver);

    }

    public List<ComponentName> getFrozenAppComponentNames() {
        return FrozenAppDB.getInstance(context).getFrozenAppComponentNames();
    }

    public List<String> getFrozenPackageNames() {
        return PackageHelper.getFrozenPackages();
    }

    /**
     * With removeOld true, one earlier queued task for the same package is dropped first, so a
     * freeze followed at once by an unfreeze does not leave both pending.
     */
    private void enqueueTask(FrozenTask task, boolean removeOld) {
        if (removeOld) {
            removeTask(task.packageName);
        }
        taskQueue.addFirst(task);
    }

    /**
     * Stops at the first match, so only one queued task per package is removed; failures while
     * iterating are printed and ignored.
     */
    private void removeTask(String packageName) {
        try {
            Iterator<FrozenTask> it = taskQueue.iterator();
            while (it.hasNext()) {
                FrozenTask task = it.next();
                if (task != null && task.packageName.equals(packageName)) {
                    it.remove();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearTasks() {
        taskQueue.clear();
    }

    /**
     * True if any queued task, freeze or unfreeze, names the package; a task already taken by the
     * worker thread is no longer counted.
     */
    public boolean hasPendingTask(String packageName) {
        boolean pending = false;
        if (!taskQueue.isEmpty()) {
            try {
                Iterator<FrozenTask> it = taskQueue.iterator();
                while (it.hasNext()) {
                    FrozenTask task = it.next();
                    if (task != null && task.packageName.equals(packageName)) {
                        pending = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pending;
    }

    /**
     * Each model with a component in its intent is stored as frozen in FrozenAppDB and gets a
     * disable task. onComplete runs on the worker looper after the tasks are queued, not after the
     * packages are actually disabled.
     */
    public void freezeApps(final List<? extends ItemInfo> models, final Runnable onComplete) {
        workerHandler.post(new Runnable() {
            public void run() {
                List<String> apps = new ArrayList<String>();
                // The copy is made when the runnable runs, so changes the caller makes to models
                // before then are seen.
                List<ItemInfo> appList = new ArrayList<ItemInfo>(models);
                String pkgName = null;
                for (ItemInfo info : appList) {
                    pkgName = null;
                    if (info.getIntent() != null && info.getIntent().getComponent() != null) {
                        pkgName = info.getIntent().getComponent().getPackageName();
                    }
                    if (pkgName != null) {
                        saveFrozenApp(info);

                        apps.add(pkgName);

                        FrozenTask task = new FrozenTask(pkgName, 1);
                        enqueueTask(task, true);
                    }
                }
                // Called even when no model had a component, in which case an empty list is
                // passed.
                LauncherCore.getInstance().getFreezeController().setFrozen(apps, true);

                FreezeShortcutInstaller.installShortcut(LauncherApplication.getContext());

                if (onComplete != null) {
                    onComplete.run();
                }

                reportFrozenCount();
            }
        });
    }

    /**
     * Mirror of freezeApps: records are deleted and enable tasks queued, and no shortcut is
     * installed. onComplete again runs before the enable tasks have finished.
     */
    public void unfreezeApps(final List<? extends ItemInfo> models, final Runnable onComplete) {
        workerHandler.post(new Runnable() {
            public void run() {
                List<String> apps = new ArrayList<String>();
                List<ItemInfo> appList = new ArrayList<ItemInfo>(models);
                String pkgName = null;
                for (ItemInfo info : appList) {
                    pkgName = null;
                    if (info.getIntent() != null && info.getIntent().getComponent() != null) {
                        pkgName = info.getIntent().getComponent().getPackageName();
                    }
                    if (pkgName != null) {
                        deleteFrozenAppRecord(info);

                        FrozenTask task = new FrozenTask(pkgName, 2);
                        enqueueTask(task, true);
                        apps.add(pkgName);
                    }
                }

                LauncherCore.getInstance().getFreezeController().setFrozen(apps, false);

                if (onComplete != null) {
                    onComplete.run();
                }
                reportFrozenCount();
            }
        });

    }

    /**
     * Freezes one app on the worker looper; applyFreezeState is only ever called with freeze true
     * in this file.
     */
    public void freezeApp(final ItemInfo model) {
        applyFreezeState(model, true);
    }

    /**
     * Deletes the record, tells the controller the app is unfrozen and queues an enable with no
     * callback.
     */
    public void unfreezeApp(final ItemInfo model) {
        updateFreezeState(model, false, null, true);
    }

    /**
     * Keeps the record as temporarily unfrozen so a later idle screen-off refreezes it; onComplete
     * runs once enablePackage has returned.
     */
    public void openFrozenAppAsync(final ItemInfo model, final Runnable onComplete) {
        updateFreezeState(model, true, onComplete, false);
    }

    /**
     * Same as unfreezeApp but onComplete runs on Frozen-Work-Thread after the enable call.
     */
    public void unfreezeAppAsync(final ItemInfo model, final Runnable onComplete) {
        updateFreezeState(model, false, onComplete, true);
    }

    /**
     * Deletes the record and enables the package without telling the controller.
     */
    public void removeFrozenApp(final ItemInfo model, final Runnable onComplete) {
        updateFreezeState(model, false, onComplete, false);
    }

    /**
     * A model whose intent has no component is ignored entirely: nothing is stored, queued or
     * reported.
     */
    private void applyFreezeState(final ItemInfo model, final boolean freeze) {
        workerHandler.post(new Runnable() {
            public void run() {
                String pkgName = null;
                if (model.getIntent() != null && model.getIntent().getComponent() != null) {
                    pkgName = model.getIntent().getComponent().getPackageName();
                }
                if (pkgName != null) {
                    saveFrozenApp(model);
                    // When freeze is false the record and disable task are still made; only the
                    // controller is left untold.
                    if (freeze) {
                        LauncherCore.getInstance().getFreezeController().setFrozen(pkgName, true);
                    }

                    FrozenTask task = new FrozenTask(pkgName, 1);
                    enqueueTask(task, true);
                    FreezeShortcutInstaller.installShortcut(LauncherApplication.getContext());
                    reportFrozenCount();
                }
            }
        });
    }

    /**
     * Always queues an enable, which carries onComplete. opened true keeps the record in state 1
     * so a later idle screen-off disables the app again; false deletes the record. notifyController
     * decides whether the controller is told the app is unfrozen.
     */
    private void updateFreezeState(final ItemInfo model, final boolean opened, final Runnable onComplete, final boolean notifyController) {
        workerHandler.post(new Runnable() {
            public void run() {
                String pkgName = null;
                if (model.getIntent() != null && model.getIntent().getComponent() != null) {
                    pkgName = model.getIntent().getComponent().getPackageName();
                }
                if (pkgName != null) {
                    if (opened) {
                        markAppOpened(model);
                    } else {
                        deleteFrozenAppRecord(model);
                    }

                    if (notifyController) {
                        LauncherCore.getInstance().getFreezeController().setFrozen(pkgName, false);
                    }

                    // The callback travels with the task, so onComplete runs on
                    // Frozen-Work-Thread, whether or not enablePackage reported success.
                    FrozenTask task = new FrozenTask(pkgName, 2, onComplete);
                    enqueueTask(task, true);
                    reportFrozenCount();
                }
            }
        });
    }

    // action 1 disables the package, action 2 enables it again
    private class FrozenTask {
        /**
         * Leaves callback null, so the worker thread runs nothing after the action.
         */
        FrozenTask(String pkgName, int act) {
            packageName = pkgName;
            action = act;
        }

        FrozenTask(String pkgName, int act, Runnable completed) {
            packageName = pkgName;
            action = act;
            callback = completed;
        }

        String packageName;
        int action;
        Runnable callback;
    }

    /**
     * Runs on the caller's thread. Only the database and the freeze controller are updated; no
     * FrozenTask is queued, so packages are not disabled here. A package already in STATE_FROZEN
     * is left out of the controller call.
     */
    public void addFrozenApps(String[] apps) {
        List<String> needOpt = new ArrayList<String>();
        String packageName = null;
        for (int i = 0; i < apps.length; i++) {
            packageName = apps[i];


            FrozenAppInfo frozenAppInfo = FrozenAppDB.getInstance(LauncherApplication.getContext()).getFrozenAppInfo(packageName);
            // createFrozenAppInfo returns null for a package that is not installed; then nothing
            // is inserted, but the package still reaches needOpt below.
            if (frozenAppInfo == null) {
                FrozenAppInfo info = createFrozenAppInfo(packageName);
                if (info != null) {
                    FrozenAppDB.getInstance(context).insert(info);
                }
            } else {
                if (frozenAppInfo.state == FrozenAppDB.STATE_FROZEN) {
                    continue;
                } else {
                    frozenAppInfo.state = FrozenAppDB.STATE_FROZEN;
                    FrozenAppDB.getInstance(LauncherApplication.getContext()).update(frozenAppInfo);
                }
            }

            needOpt.add(packageName);
        }

        LauncherCore.getInstance().getFreezeController().setFrozen(needOpt, true);
    }

    /**
     * Runs on the caller's thread and queues no enable task. Only records in STATE_FROZEN are
     * deleted and passed to the controller; a temporarily unfrozen record or a package with no
     * record is left alone.
     */
    public void removeFrozenApps(String[] apps) {
        List<String> needOpt = new ArrayList<String>();
        String packageName = null;
        for (int i = 0; i < apps.length; i++) {
            packageName = apps[i];


            FrozenAppInfo frozenAppInfo = FrozenAppDB.getInstance(LauncherApplication.getContext()).getFrozenAppInfo(packageName);
            if (frozenAppInfo != null && frozenAppInfo.state == FrozenAppDB.STATE_FROZEN) {
                FrozenAppDB.getInstance(LauncherApplication.getContext()).delete(frozenAppInfo);
                needOpt.add(packageName);
            }
        }

        LauncherCore.getInstance().getFreezeController().setFrozen(needOpt, false);
    }

    /**
     * The single consumer of taskQueue: take blocks until a task is present, so the thread waits
     * between tasks instead of polling.
     */
    private class FrozenTaskThread extends Thread {
        FrozenTaskThread(String name) {
            super(name);
        }

        public void run() {
            while (true) {
                try {
                    FrozenTask task = taskQueue.take();
                    Logger.log("FrozenManager", "TaskThread running...   package:" + task.packageName + "_" + task.action);
                    if (task.action == 1) {
                        String result = SystemAppControl.disablePackage(task.packageName);
                        // Success is judged only by the word "disabled" in the returned text; a
                        // null result counts as failure and is reported under the failure action.
                        if (result != null && result.contains("disabled")) {
                            Logger.log("FrozenManager", "disabled suc:" + task.packageName);
                            StatsManager.reportAction(398107);
                        } else {
                            StatsManager.reportAction(398108);
                        }
                    } else if (task.action == 2) {
                        String result = SystemAppControl.enablePackage(task.packageName);
                        if (result != null && result.contains("enabled")) {
                            Logger.log("FrozenManager", "enabled suc:" + task.packageName);
                        }
                    }

                    // Runs after either action regardless of its result, and on this thread, not
                    // the main thread.
                    if (task.callback != null) {
                        task.callback.run();
                    }

                } catch (InterruptedException e) {
                    // The interrupt is printed and the loop carries on, so this thread never
                    // stops.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the caller's thread and does nothing unless LauncherApplication.isFrozenOpen is
     * true. First it brings every stored record in line with the system: temporarily unfrozen
     * records become frozen and are disabled, and frozen records whose package is not disabled are
     * disabled again. Then each disabled, importable package without a record gets a new one, and
     * an "ACTION_IMPORT" broadcast follows.
     */
    public void importDisabledApps() {
        if (!LauncherApplication.isFrozenOpen()) {
            return;
        }
        // Set for the whole import and cleared near the end; an exception in between leaves it
        // true.
        setFrozenMode(true);

        final List<String> disabled = SystemAppControl.getDisabledPackages();
        final List<String> importable = SystemAppControl.getImportablePackages();
        final List<String> inner = new ArrayList<String>();
        List<FrozenAppInfo> froze = FrozenAppDB.getInstance(LauncherApplication.getContext()).getFrozenApps(FrozenAppDB.STATE_ALL);
        FrozenAppInfo tmp = null;
        for (FrozenAppInfo info : froze) {
            if (info.state == FrozenAppDB.STATE_TMP_UNFROZEN) {
                info.state = FrozenAppDB.STATE_FROZEN;
                FrozenAppDB.getInstance(LauncherApplication.getContext()).update(info);
                SystemAppControl.disablePackage(info.packageName);
            } else if (info.state == FrozenAppDB.STATE_FROZEN) {
                if (!disabled.contains(info.packageName)) {
                    SystemAppControl.disablePackage(info.packageName);
                }
            }
            // Every stored package goes into inner, whatever its state, so the import loop below
            // never creates a second record for it.
            inner.add(info.packageName);
        }

        PackageManager pm = LauncherApplication.getContext().getPackageManager();
        List<ApplicationInfo> applications = null;
        applications = LauncherApplication.getContext().getPackageManager().getInstalledApplications(0);
        Logger.log("FrozenManager", "import disabled apps:=======");
        if (disabled != null) {
            for (String packageName : disabled) {
                // A package is imported only when it has no record yet and appears in
                // SystemAppControl's importable list.
                if (inner.contains(packageName) || !importable.contains(packageName)) {
                    Logger.log("FrozenManager", "ignore package:" + packageName);
                    continue;
                }
                Logger.log("FrozenManager", "package:" + packageName);
                tmp = null;
                // With no installed applications to look a label up in, every remaining package is
                // skipped without a record.
                if (applications == null || applications.size() == 0) {
                    continue;
                }
                for (ApplicationInfo info : applications) {
                    if (info.packageName.equals(packageName)) {
                        tmp = new FrozenAppInfo();
                        tmp.packageName = packageName;
                        // Imported apps get the placeholder class name, which
                        // FrozenAppUtils.isEmptyActivityIntent reports as having no launch
                        // activity.
                        tmp.launchClassName = "FROZEN_EMPTY_ACTIVITY";
                        tmp.title = info.loadLabel(pm).toString();
                        tmp.frozenTime = System.currentTimeMillis();
                        FrozenAppDB.getInstance(context).insert(tmp);
                        Logger.log("FrozenManager", "froze info:" + tmp.title + ", " + tmp.packageName + ", " + tmp.launchClassName);
                        break;
                    }
                }
            }
        }

        setFrozenMode(false);

        // Sent after every record has been inserted, so receivers of "ACTION_IMPORT" see the whole
        // import.
        Intent intent = new Intent();
        intent.setAction("ACTION_IMPORT");
        context.sendBroadcast(intent);
        reportFrozenCount();
    }

    /**
     * The record passed to delete carries only the package name; title and class name stay unset.
     */
    public void removeFrozenRecord(String packageName) {
        FrozenAppInfo info = new FrozenAppInfo();
        info.packageName = packageName;
        FrozenAppDB.getInstance(context).delete(info);
    }

    /**
     * Inserts a new record or updates the existing one, in both cases ending in STATE_FROZEN. The
     * model's intent and component must be non-null; every caller here checks that first.
     */
    private void saveFrozenApp(ItemInfo model) {
        FrozenAppInfo frozenAppInfo = FrozenAppDB.getInstance(context).getFrozenAppInfo(model.getIntent().getComponent().getPackageName());
        if (frozenAppInfo == null) {
            FrozenAppInfo info = buildFrozenAppInfo(model);
            info.state = FrozenAppDB.STATE_FROZEN;
            FrozenAppDB.getInstance(context).insert(info);
        } else {
            frozenAppInfo.state = FrozenAppDB.STATE_FROZEN;
            FrozenAppDB.getInstance(context).update(frozenAppInfo);
        }
    }

    /**
     * The record passed to delete is rebuilt from the model rather than read from the database.
     */
    private void deleteFrozenAppRecord(ItemInfo model) {
        FrozenAppInfo info = buildFrozenAppInfo(model);
        FrozenAppDB.getInstance(context).delete(info);
    }

    /**
     * A package with no record is left without one, so it will not be refrozen on screen-off.
     */
    private void markAppOpened(ItemInfo model) {
        FrozenAppInfo frozenAppInfo = FrozenAppDB.getInstance(context).getFrozenAppInfo(model.getIntent().getComponent().getPackageName());
        if (frozenAppInfo != null) {
            frozenAppInfo.state = FrozenAppDB.STATE_TMP_UNFROZEN;
            FrozenAppDB.getInstance(context).update(frozenAppInfo);
        }
    }

    /**
     * The model's intent and component must be non-null: the class name is read without the check
     * used for the package name.
     */
    private FrozenAppInfo buildFrozenAppInfo(ItemInfo model) {
        FrozenAppInfo info = new FrozenAppInfo();
        info.title = model.title.toString();
        if (model.getIntent() != null && model.getIntent().getComponent() != null) {
            info.packageName = model.getIntent().getComponent().getPackageName();
        }
        info.launchClassName = model.getIntent().getComponent().getClassName();
        return info;
    }

    /**
     * Scans every installed application for the package and returns null when it is not installed.
     */
    private FrozenAppInfo createFrozenAppInfo(String packageName) {
        FrozenAppInfo tmp = null;
        List<ApplicationInfo> applications = LauncherApplication.getContext()
                .getPackageManager().getInstalledApplications(0);

        PackageManager pm = LauncherApplication.getContext().getPackageManager();
        for (ApplicationInfo app : applications) {
            if (app.packageName.equals(packageName)) {
                tmp = new FrozenAppInfo();
                tmp.packageName = packageName;
                // An empty class name, which isEmptyActivityIntent treats like no launch activity.
                tmp.launchClassName = "";
                tmp.title = app.loadLabel(pm).toString();
                tmp.frozenTime = System.currentTimeMillis();
                break;
            }
        }
        return tmp;
    }

    /**
     * Shows AddAppFloatView, the floating grid of frozen apps, over other windows; its quit button
     * or a tap on a tile removes it again.
     */
    public void showAddAppFloatView() {
        // The application context is used so the overlay does not hold on to an activity.
        Context appContext = context.getApplicationContext();
        final WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        final AddAppFloatView view = (AddAppFloatView) LayoutInflater.from(appContext).inflate(R.layout.add_app_float_view, null);
        // Removes the overlay from the same WindowManager that added it.
        view.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(view);
            }
        });
        // TYPE_APPLICATION_OVERLAY is the overlay type Android accepts from API 26 on; older
        // releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // With flags 0 the window can take focus and, lacking FLAG_NOT_TOUCH_MODAL, also receives
        // touches outside its bounds. It spans the full width with height set by its content.
        windowManager.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, 0, PixelFormat.TRANSLUCENT));
    }

    /**
     * Reports the stats action before asking BitmapCompressor.openUrl to open the page.
     */
    public void openWebPage() {
        StatsManager.reportAction(398063);
        BitmapCompressor.openUrl("https://kingroot.net/wap");
    }

    /**
     * Called from preferenceListener; an empty set is stored rather than the key being removed.
     */
    private void resetJustFrozenSet(boolean enabled) {
        if (!enabled) {
            spDao.putStringSet("JUST_FROZEN_SET", new HashSet<String>());
        }
    }

    /**
     * Reads the count from FrozenAppDB on the calling thread. The count goes out as a string
     * extra, and the second switch is reported while the count is above zero, and marked changed
     * once it reaches zero.
     */
    private void reportFrozenCount() {
        int frozenCount = FrozenAppDB
                .getInstance(LauncherApplication.getContext())
                .getFrozenAppCount();
        Logger.log("FrozenManager", "==frozenAppCount:" + frozenCount);

        StatsManager.reportSwitchWithExtraIfNotNew(398104, String.valueOf(frozenCount));
        if (frozenCount > 0) {
            StatsManager.reportSwitchIfNotNew(398105);
        } else {
            StatsManager.markSwitchChanged(398105);
        }
    }
}
