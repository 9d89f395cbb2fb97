/*
 * onCreate runs startup in a fixed order: it stores the application context, sets up the support
 * SDK and LauncherCore, initializes crash feedback, passes the context to a library call and
 * finally runs AppInitializer.init. The static flag getters read boolean resources through the
 * stored context, so they depend on onCreate having run. reportFreezeModeState refreshes the
 * frozen container and reports the state of the auto-freeze switch.
 */
package com.bridera.launcher.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bridera.analytics.BuildFlags;
import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.R;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.util.BitmapCompressor;
import com.bridera.support.app.AppContext;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.core.SupportManager;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.locator.PrefsRegistry;

import java.util.Map;

/**
 * 启动器的程序环境
 * <p/>
 * 主要包含一些后台服务的启动和配置信息的读取
 */
public class LauncherApplication extends Application implements BuildFlags {


    /**
     * 环境上下文缓存
     */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first because initSdk and every later step read sContext.
        sContext = this.getApplicationContext();

        initSdk();

        FeedbackInitializer.initFeedback(sContext);

        com.tencent.beacon.f.a.a(sContext);

        AppInitializer.getInstance()
                .init(sContext);

    }

    /**
     * 获取环境上下文
     *
     * @return 环境上下文
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * The application object; null until onCreate() has run.
     */
    public static LauncherApplication getInstance() {
        return (LauncherApplication) sContext;
    }


    private void initSdk() {
        AppContext.init(new AppContext.ParamsFiller() {
            @Override
            public void fillParams(Map<String, String> params) {

                String[] versionInfo = BitmapCompressor.getVersionInfo();

                String softVersion = "1";
                String pVersion = "0";
                String cVersion = "0";
                String hotfix = "0";
                if (versionInfo != null && versionInfo.length >= 1) {
                    softVersion = versionInfo[0];
                    if (!TextUtils.isEmpty(softVersion)) {
                        String[] versionParts = softVersion.split("[\\.]");
                        if (versionParts.length >= 3) {
                            pVersion = versionParts[0];
                            cVersion = versionParts[1];
                            hotfix = versionParts[2];
                        }
                    }
                }

                params.put("CON_LC", "YOUR_CON_LC");
                params.put("softversion", softVersion);
                params.put("pversion", pVersion);
                params.put("cversion", cVersion);
                params.put("hotfix", hotfix);
            }
        }, sContext);

        // AppContext is set up before the support manager starts and before LauncherCore is
        // initialized. The getInstance call after init only creates the instance early; its result
        // is not kept.
        SupportManager.getInstance()
                .start();

        LauncherCore.init(getApplicationContext());
        LauncherCore.getInstance();
    }

    /**
     * Each flag getter below reads its resource through sContext on every call, so calling one
     * before onCreate throws a NullPointerException.
     */
    public static boolean isMainWorkspaceScreenCertain() {
        return sContext.getResources()
                .getBoolean(R.bool.config_mainWorkspaceScreenCertain);
    }

    public static boolean isDropTargetSlideDown() {
        return sContext.getResources()
                .getBoolean(R.bool.config_isDropTargetSlideDown);
    }

    public static boolean isAppsWidgetsCellLayoutAdjustable() {
        return sContext.getResources()
                .getBoolean(R.bool.config_AppsWidgetsCellLayoutAdjustable);
    }

    public static boolean isAppsOrderedByRank() {
        return sContext.getResources()
                .getBoolean(R.bool.config_AppsOrderedByRank);
    }

    public static boolean isHotseatAllowedShown() {
        return sContext.getResources()
                .getBoolean(R.bool.hotseat_allowed_shown);
    }

    public static boolean isSearchDropBarAllowedShown() {
        return sContext.getResources()
                .getBoolean(R.bool.search_drop_bar_allowed_shown);
    }

    public static boolean isNativeSearchBarAllowedShown() {
        return sContext.getResources()
                .getBoolean(R.bool.native_search_bar_allowed_shown);
    }

    public static boolean isSearchDropBarBoundEnable() {
        return sContext.getResources()
                .getBoolean(R.bool.search_drop_bar_bound_enable);
    }

    public static boolean isOverviewPanelAllowedShown() {
        return sContext.getResources()
                .getBoolean(R.bool.overview_panel_allowed_shown);
    }

    public static boolean isCustomizeWidgetPadding() {
        return sContext.getResources()
                .getBoolean(R.bool.config_customizeWidgetPadding);
    }

    public static boolean isWallpaperSinglePage() {
        return sContext.getResources()
                .getBoolean(R.bool.wallpaper_is_single_page);
    }

    public static boolean isMainPageEditModeOpen() {
        return sContext.getResources()
                .getBoolean(R.bool.main_page_edit_mode_open);
    }

    /**
     * 是否开启了冻结功能
     *
     * @return 是(true).
     */
    public static boolean isFrozenOpen() {
        return sContext.getResources()
                .getBoolean(R.bool.frozen_open);
    }


    public static boolean isMainPageLayoutOptimized() {
        return sContext.getResources()
                .getBoolean(R.bool.main_page_layout_optimized);
    }


    /**
     * The frozen container is refreshed only while a launcher is current. reportSwitch is used
     * only when the device state is available and KEY_FREEZE_MODE_ENBLED is true, which is its
     * default when unset. Every other case marks the switch as changed instead.
     */
    public static void reportFreezeModeState() {

        if (LauncherCore.getCurrentLauncher() != null) {
            LauncherCore.getInstance()
                    .getFrozenContainer()
                    .refresh();
        }

        LauncherCommonPrefs commonPrefs = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
        if (DeviceStateMonitor.isAvailable()) {


            boolean isAutoFreezeEnabled = commonPrefs.getBoolean("KEY_FREEZE_MODE_ENBLED", true);

            if (isAutoFreezeEnabled) {
                StatsManager.reportSwitch(398053);
            } else {
                StatsManager.markSwitchChanged(398053);
            }


        } else {
            StatsManager.markSwitchChanged(398053);
        }
    }


}
