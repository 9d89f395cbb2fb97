/*
 * Sets up the launcher's runtime wiring from one init call. It registers three runtime receivers,
 * gives the cloud facade its update-instruction listener, queues the startup work on the
 * background executor and starts the supervision service. The receivers react to wallpaper
 * changes, to screen and connectivity changes, and to package removal. sInitialized is cleared
 * before the background task is queued and set again in onLauncherInitDone, which then broadcasts
 * LAUNCHER_INIT_ACTION.
 */
package com.bridera.launcher.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Frozen.FrozenManager;
import com.bridera.launcher.biz.process.ProcessService;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.thread.BackgroundExecutor;
import com.bridera.launcher.util.Md5Utils;
import com.bridera.launcher.util.WallpaperHelper;
import com.bridera.support.cloud.CloudCoreDao;
import com.bridera.support.cloud.CloudFacade;
import com.bridera.support.cloud.CloudResultListener;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.supervision.SupervisorService;
import com.bridera.support.util.DeviceInfo;
import com.bridera.support.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AppInitializer {
    /**
     * Written by the caller of init and by onLauncherInitDone, which runs on the background
     * executor when reached through runInitTasks, so volatile keeps the latest value visible
     * across threads. If the guide page has not been shown, runInitTasks leaves it false.
     */
    public static volatile boolean sInitialized = true;

    /**
     * Installed as the cloud facade's callback in init, so update instructions reach
     * CloudUpdateInstrHandler.onResult.
     */
    private CloudResultListener instrHandler = new CloudUpdateInstrHandler();

    /**
     * Drops the cached wallpaper on the receiving thread, then rebuilds it on the background
     * executor so the rebuild does not run inside onReceive.
     */
    BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Logger.debug("LauncherInit", "ACTION_WALLPAPER_CHANGED");
            WallpaperHelper.clearCache();

            // 在后台创建默认壁纸
            BackgroundExecutor.getInstance()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            WallpaperHelper.getWallpaper(context);
                        }
                    }, "T-create-wallpaper");
        }
    };

    /**
     * Screen on and screen off both ask the cloud facade for tips if they are stale, and screen
     * off also starts ProcessService with AUTO_KILL. A connectivity change makes the same tip
     * request only when the reported network is Wi-Fi. Screen on and off are delivered only to
     * receivers registered at runtime, which is why this receiver is registered in code.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                CloudFacade.getInstance(context)
                        .requestTipsIfStale();
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    context.startService(new Intent(context, ProcessService.class).setAction("AUTO_KILL"));
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    CloudFacade.getInstance(context)
                            .requestTipsIfStale();
                }
            }
        }

    };

    /**
     * A removed app's items leave the desktop; an update removes the old package too
     * (EXTRA_REPLACING), and its items stay.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // The scheme-specific part of the package: data URI is the bare package name, so
                // package:com.example.app gives com.example.app.
                LauncherCore.getInstance().getModel().removePackage(context, intent.getData().getSchemeSpecificPart());
            }
        }
    };

    private static AppInitializer sInstance;

    public static synchronized AppInitializer getInstance() {
        if (sInstance == null) {
            sInstance = new AppInitializer();
        }

        return sInstance;
    }

    private void registerWallpaperReceiver(Context context) {
        IntentFilter wallpaperFilter = new IntentFilter();
        wallpaperFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        context.registerReceiver(wallpaperReceiver, wallpaperFilter);

    }

    private void registerScreenReceiver(Context context) {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(networkReceiver, screenFilter);
    }

    private void registerPackageReceiver(Context context) {
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // PACKAGE_REMOVED intents carry a package: data URI, so without this scheme the filter
        // would match none of them.
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * The flag is cleared before runInitTasks queues its task, so that task's onLauncherInitDone
     * cannot be undone by the reset. runInitTasks returns at once, so the supervision service
     * starts while that work may still be running.
     */
    public void init(Context context) {
        registerWallpaperReceiver(context);
        registerScreenReceiver(context);
        registerPackageReceiver(context);

        CloudFacade.getInstance(context)
                .setCallback(instrHandler);

        sInitialized = false;
        runInitTasks(context);
        context.startService(new Intent(context, SupervisorService.class).setAction("com.bridera.support.supervision.ACTION_START_SUPERVISION"));
    }

    public void runInitTasks(final Context context) {

        BackgroundExecutor.getInstance()
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        LauncherCommonPrefs prefs = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
                        // Initialization is finished here only once the guide page has been
                        // recorded as shown.
                        if (prefs.getBoolean("KEY_IS_GUIDE_PAGE_SHOWN", false)) {
                            onLauncherInitDone(context);
                        }

                        // Only the first start runs this block, and the flag is cleared at once.
                        // The start time is saved before recordFirstStart reads it back; swapping
                        // those steps would record 0.
                        if (prefs.getBoolean("KEY_IS_APP_FIRST_START", true)) {
                            Md5Utils.init();
                            prefs.putBoolean("KEY_IS_APP_FIRST_START", false);
                            prefs.putLong("KEY_APP_FIRST_SATRT_TIME", System.currentTimeMillis());

                            recordFirstStart();
                            // The device lookups and the call after them run inside a catch-all,
                            // so a failure in any of them is dropped and the wallpaper step below
                            // still runs.
                            try {
                                Map<String, String> strAttrs = new HashMap<String, String>();
                                strAttrs.put("wf", String.valueOf(DeviceInfo.isWifiEnabled()));
                                strAttrs.put("ip", DeviceInfo.getLocalIpv4Address());
                                strAttrs.put("country", DeviceInfo.getCountryCode());
                                com.tencent.beacon.f.a.a("Country-IP", true, -1, -1, strAttrs, true);
                            } catch (Exception e) {

                            }
                        }

                        WallpaperHelper.getWallpaper(context);
                    }
                }, "LauncherInit");
    }

    private static void recordFirstStart() {
        // The cloud side tells the first-start day by FIRST_START_TIME.
        PrefsRegistry.getInstance(CloudCoreDao.class).putLong("FIRST_START_TIME",
                PrefsRegistry.getInstance(LauncherCommonPrefs.class).getLong("KEY_APP_FIRST_SATRT_TIME", 0));
    }

    /**
     * A device-state listener imports disabled apps on each state change that leaves the device
     * available. The flag is set before the broadcast so receivers of LAUNCHER_INIT_ACTION see
     * sInitialized as true.
     */
    public static void onLauncherInitDone(final Context context) {
        FrozenManager.getInstance(context)
                .registerScreenReceiver();

        DeviceStateMonitor.registerListener(new DeviceStateMonitor.DeviceStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (DeviceStateMonitor.isAvailable()) {
                    FrozenManager.getInstance(context).importDisabledApps();
                }
            }
        });
        // A check that ended before the listener was registered (as the first run's) found root.
        if (DeviceStateMonitor.isAvailable()) {
            FrozenManager.getInstance(context).importDisabledApps();
        }

        onFreezeReady();

        sInitialized = true;
        Intent initDone = new Intent();
        initDone.setAction("LAUNCHER_INIT_ACTION");
        context.sendBroadcast(initDone);
    }

    private static void onFreezeReady() {

    }

}
