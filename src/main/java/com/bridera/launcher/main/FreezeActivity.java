/*
 * Hosts the app-freeze screen: a wallpaper-backed page with a freeze-mode switch, a help icon and
 * a back area. Its content area swaps among root-unavailable, frozen-apps and app-selection
 * fragments. On resume, a first visit shows the root-unavailable page; otherwise, with no fragment
 * attached, it asks DeviceStateMonitor for a state and shows a spinner while waiting. Every
 * fragment change runs on the Handler, and public methods let callers post a page, removal or
 * reset request, which onPause drops if still pending. The freeze-mode flag lives in
 * LauncherCommonPrefs, and switching it off needs confirmation.
 */
package com.bridera.launcher.main;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridera.analytics.BuildFlags;
import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Frozen.FreezeHelpDialog;
import com.bridera.launcher.Frozen.FrozenManager;
import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.receiver.LauncherCommonReceiver;
import com.bridera.launcher.testing.TestLifecycleHelper;
import com.bridera.launcher.util.ConfirmDialog;
import com.bridera.launcher.util.DialogButton;
import com.bridera.launcher.util.WallpaperHelper;
import com.bridera.support.cloud.CloudFacade;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.locator.PrefsRegistry;

import java.util.List;

public class FreezeActivity extends AppCompatActivity {

    private ViewGroup contentView;

    private TextView backArea;

    private ImageView helpIcon;

    private SwitchCompat freezeSwitch;


    private com.bridera.launcher.Frozen.FreezeFragment appsFragment;

    private com.bridera.launcher.Frozen.FreezeSelectionFragment selectionFragment;

    private com.bridera.launcher.Frozen.RootUnavailableFragment notRootFragment;

    private boolean freezeModeEnabled;

    private View loadingView;

    private boolean openedFromLauncher;


    private ObjectAnimator loadingAnimator;

    private ConfirmDialog unshutDialog;


    private LauncherCommonPrefs prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs=PrefsRegistry.getInstance(LauncherCommonPrefs.class);

        // Without the launcher-origin extra, a running model loader loses its callbacks and stale
        // tips are requested. The wallpaper choice in initViews also depends on this flag.
        openedFromLauncher = getIntent().getBooleanExtra("open_from_laser_launcher", false);
        if (!openedFromLauncher) {
            if (LauncherCore.getInstance().getModel().isLoaderRunning()) {
                LauncherCore.getInstance().getModel().setCallbacks(null);
            }
            CloudFacade.getInstance(this).requestTipsIfStale();
        }
        initViews();
        if (BuildFlags.DEBUG) {
            TestLifecycleHelper.getInstance(this).onActivityCreated(this);
        }
        StatsManager.reportActionIfNotNew(398109);
    }

    private void initViews() {
        setContentView(R.layout.freeze_main_page);
        contentView = (ViewGroup) findViewById(R.id.freeze_main_page);
        // Opened from the launcher, it reuses the cached wallpaper; otherwise it takes a fresh
        // copy. The snow image is the second layer, so LayerDrawable draws it over the wallpaper.
        Drawable wallpaper = new BitmapDrawable(openedFromLauncher
                ? WallpaperHelper.getCachedWallpaper(this, true)
                : WallpaperHelper.getWallpaperCopy(this, true));
        Resources res = getResources();
        Drawable bgDrawable = res.getDrawable(R.drawable.img_background_snow);
        LayerDrawable backgroundLayers = new LayerDrawable(new Drawable[] {
                wallpaper, bgDrawable });
        contentView.setBackground(backgroundLayers);

        // find views and restore state
        freezeModeEnabled = prefs.getBoolean("KEY_FREEZE_MODE_ENBLED", true);
        backArea = (TextView) findViewById(R.id.back_area);
        helpIcon = (ImageView) findViewById(R.id.help_icon);
        freezeSwitch = (SwitchCompat) findViewById(R.id.freeze_switch);
        // The switch is set before its listener is attached, so restoring the state does not
        // trigger a toggle.
        freezeSwitch.setChecked(freezeModeEnabled);

        // listeners
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsManager.reportAction(398056);
                showHelpDialog();
            }
        });
        freezeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While enabled, a change opens the confirmation dialog instead of toggling; while
                // disabled, the change toggles at once. The null check stops a second dialog while
                // one is showing.
                if (freezeModeEnabled) {
                    if (unshutDialog == null) {
                        showUnshutDialog();
                    }
                } else {
                    toggleFreezeMode();
                }
            }
        });

        loadingView = findViewById(R.id.loading_content);
    }

    /**
     * 关闭/启动freezeMode
     */
    private void toggleFreezeMode() {
        freezeModeEnabled = !freezeModeEnabled;
        if (freezeModeEnabled ) {
            StatsManager.reportAction(398054);
        } else {
            StatsManager.reportAction(398055);
        }
        prefs.putBoolean("KEY_FREEZE_MODE_ENBLED",freezeModeEnabled);
        LauncherApplication.reportFreezeModeState();
    }


    /**
     * Last state from DeviceStateMonitor; -1 until refreshFreezeState runs, and read when
     * MSG_SET_FREEZE_STATE is handled.
     */
    private int pendingState = -1;
    private void applyInitialState() {
        // State 0 shows the frozen-apps page (type 1); states 1 and 2 show the root-unavailable
        // page (type 0); -1 or any other value leaves the page as it is.
        switch (pendingState) {
            case 0:
                showPage(1);
                break;
            case 1:
            case 2:
                showPage(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the home key closes the screen only while it
        // is in the foreground.
        LauncherCommonReceiver.registerReceiver(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, homeKeyReceiver);

        boolean freezeModeFirstTime = prefs.getBoolean("KEY_FREEZE_PAGE_FIRST_IN", true);
        // A first visit shows the root-unavailable page without checking the device state; when
        // any fragment is already attached, the state is not read again.
        if (freezeModeFirstTime) {
            showPage(0);
        } else if (!hasFragment(null)) {
            refreshFreezeState();
        }

        if (BuildFlags.DEBUG) {
            TestLifecycleHelper.getInstance(this).onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LauncherCommonReceiver.unregisterReceiver(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, homeKeyReceiver);
        hideLoading();
        // Pending requests are dropped so no fragment change runs while paused; onResume rebuilds
        // the page only when no fragment is attached.
        handler.removeMessages(MSG_SET_FREEZE_STATE);
        handler.removeMessages(MSG_SHOW_LOADING_PAGE);
        handler.removeMessages(MSG_REMOVE_FRAGMENT);
        handler.removeMessages(MSG_REMOVE_ALL);
        if (BuildFlags.DEBUG) {
            TestLifecycleHelper.getInstance(this).onActivityPaused(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Fragments are removed before super.onDestroy, so the removal is committed before the
        // activity is torn down.
        removeAllFragments();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The selection page is closed first, then the apps page may consume back through
        // handleBack; otherwise the default back finishes the activity.
        if (hasFragment("FreezeSelectionFragment")) {
            removeFragment("FreezeSelectionFragment");
        } else if (hasFragment("FreezeAppsFragment") && appsFragment != null) {
            if (!appsFragment.handleBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyWindowFlags();
    }

    private void applyWindowFlags() {
        // From KitKat the status and navigation bars are translucent, so the layered background
        // extends behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public View getFreezeSwitch() {
        return freezeSwitch;
    }

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // On API 17 and later, messages are dropped once the framework fragment manager is
            // destroyed; below that, isDestroyed does not exist and every message is dispatched.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                    !getFragmentManager().isDestroyed()) {
                super.dispatchMessage(msg);
            }
        }


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_FREEZE_STATE:
                    // Disabled apps are imported only while the guide page has not been shown and
                    // the device state monitor is available; then the page for pendingState is
                    // shown.
                    if (!PrefsRegistry.getInstance(LauncherCommonPrefs.class).getBoolean("KEY_IS_GUIDE_PAGE_SHOWN", false)
                            && DeviceStateMonitor.isAvailable()) {
                        FrozenManager.getInstance(FreezeActivity.this).importDisabledApps();
                    }
                    hideLoading();
                    applyInitialState();
                    break;
                case MSG_SHOW_LOADING_PAGE:
                    hideLoading();
                    // arg1 carries the page type and obj an optional app list for that page.
                    showPageWithData(msg.arg1, msg.obj);
                    break;
                case MSG_REMOVE_FRAGMENT:
                    String tag = (String) msg.obj;
                    removeFragment(tag);
                    break;
                case MSG_REMOVE_ALL:
                    removeAllFragments();
                    // After a full reset the device state is read again, which shows the matching
                    // page or the spinner.
                    refreshFreezeState();
                    break;
                default:
                    break;
            }
        }
    };

    private static final int MSG_SET_FREEZE_STATE = 0;
    private static final int MSG_SHOW_LOADING_PAGE = 1;
    private static final int MSG_REMOVE_FRAGMENT = 2;
    private static final int MSG_REMOVE_ALL = 3;

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    finish();
                }
            }
        }
    };

    private void refreshFreezeState() {
        final Runnable stateRunnable = new Runnable() {
            @Override
            public void run() {
                // Removing before sending collapses repeated callbacks into one pending
                // MSG_SET_FREEZE_STATE.
                handler.removeMessages(MSG_SET_FREEZE_STATE);
                handler.sendEmptyMessage(MSG_SET_FREEZE_STATE);

            }
        };
        pendingState = DeviceStateMonitor.getState(false);
        // States 0 and 1 are handled at once. Any other value, including 2, reports a stats
        // action, shows the spinner and waits for the listener to store the next state and post
        // stateRunnable.
        if (pendingState == 1
                || pendingState == 0) {
            stateRunnable.run();
        } else {
            StatsManager.reportAction(398064);
            DeviceStateMonitor.registerListener(new DeviceStateMonitor.DeviceStateListener() {
                @Override
                public void onStateChanged(int state) {
                    pendingState = state;
                    if (pendingState == 0) {
                        StatsManager.reportAction(398065);
                    }
                    handler.post(stateRunnable);
                }
            });
            showLoading();
        }
    }

    /**
     * type is any page type accepted by showPageWithData; an earlier unhandled request is
     * replaced, so only the last one is shown.
     */
    public void showAppsPage(int type, List<? extends AppInfo> appInfos) {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_LOADING_PAGE;
        msg.arg1 = type;
        msg.obj = appInfos;
        handler.removeMessages(MSG_SHOW_LOADING_PAGE);
        handler.sendMessage(msg);
    }

    public void scheduleRemoveFragment(String tag) {
        Message msg = Message.obtain();
        msg.what = MSG_REMOVE_FRAGMENT;
        msg.obj = tag;
        // An earlier unhandled removal is dropped, so two calls before the handler runs remove
        // only the second tag.
        handler.removeMessages(MSG_REMOVE_FRAGMENT);
        handler.sendMessage(msg);
    }

    public void scheduleRemoveAll() {
        Message msg = Message.obtain();
        msg.what = MSG_REMOVE_ALL;
        handler.removeMessages(MSG_REMOVE_ALL);
        handler.sendMessage(msg);
    }

    private void showPage(int type) {
        showPageWithData(type, null);
    }

    /**
     * Type 0 is the root-unavailable page, type 1 the frozen-apps page and type 2 the selection
     * page; other types commit nothing. Fragments are created once and reused, so data passed
     * later updates the same instance. Type 2 replaces into the whole-page container, not
     * main_content, and leaves the help icon and switch as they were.
     */
    private void showPageWithData(int type, Object data) {
        Fragment fragment = null;
        String tag = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        int layoutId = R.id.main_content;

        if (type == 0) {
            if (notRootFragment == null) {
                notRootFragment = new com.bridera.launcher.Frozen.RootUnavailableFragment();
            }
            // The root-unavailable page is replaced in only while its detached flag is true;
            // otherwise the call returns without committing.
            if (!notRootFragment.detached) {
                return;
            }
            fragment = notRootFragment;
            tag = "FreezeNotRootFragment";
            helpIcon.setVisibility(View.GONE);
            freezeSwitch.setVisibility(View.GONE);
        } else if (type == 1) {
            if (appsFragment == null) {
                appsFragment = new com.bridera.launcher.Frozen.FreezeFragment();
            }
            if (data != null) {
                List<? extends AppInfo> list = (List<? extends AppInfo>) data;
                appsFragment.updateFrozenList(list);
            }
            fragment = appsFragment;
            tag = "FreezeAppsFragment";
            helpIcon.setVisibility(View.VISIBLE);
            freezeSwitch.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            if (selectionFragment == null) {
                selectionFragment = new com.bridera.launcher.Frozen.FreezeSelectionFragment();
            }
            if (data != null) {
                List<? extends AppInfo> list = (List<? extends AppInfo>) data;
                selectionFragment.setChosenApps(list);
            }
            fragment = selectionFragment;
            tag = "FreezeSelectionFragment";
            layoutId = R.id.freeze_main_page;
        }

        if (fragment != null) {
            transaction.replace(layoutId, fragment, tag);
            // commitAllowingStateLoss avoids the exception a plain commit throws after the state
            // is saved; the cost is that the change may be missing after a restore.
            transaction.commitAllowingStateLoss();
        }
    }

    private void removeAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are looked up by tag, so only ones actually in the manager are removed; the
        // fields keep their instances for reuse.
        Fragment appsFragment = getSupportFragmentManager().findFragmentByTag("FreezeAppsFragment");
        Fragment notRootFragment = getSupportFragmentManager().findFragmentByTag("FreezeNotRootFragment");
        Fragment selectionFragment = getSupportFragmentManager().findFragmentByTag("FreezeSelectionFragment");
        if (appsFragment != null) {
            transaction.remove(appsFragment);
        }
        if (notRootFragment != null) {
            transaction.remove(notRootFragment);
        }
        if (selectionFragment != null) {
            transaction.remove(selectionFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void removeFragment(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fr = getSupportFragmentManager().findFragmentByTag(tag);
        if (fr != null) {
            transaction.remove(fr);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * With a tag, returns true when that fragment is found. With null, returns true when any
     * fragment is added (getFragments() is never null, only empty).
     */
    private boolean hasFragment(String tag) {
        boolean hasFragment = true;
        if (tag != null) {
            hasFragment = getSupportFragmentManager().findFragmentByTag(tag) != null;
        } else {
            hasFragment = !getSupportFragmentManager().getFragments().isEmpty();
        }
        return hasFragment;
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        ImageView iconView = (ImageView) findViewById(R.id.loading_icon);
        // A new animator is made on each call: a linear rotation from 0 to 359 degrees every 1200
        // ms, repeating without end until hideLoading.
        loadingAnimator = ObjectAnimator.ofFloat(iconView,
                "rotation", 0, 359);
        loadingAnimator.setDuration(1200);
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.start();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        // end() stops the endless animator; the null check covers a hide before any show, as in
        // onPause.
        if (loadingAnimator != null && loadingAnimator.isStarted()) {
            loadingAnimator.end();
        }
    }

    private void showHelpDialog() {
        FreezeHelpDialog dialog = new FreezeHelpDialog(this);
        dialog.show();
    }

    private void showUnshutDialog() {
        unshutDialog = new ConfirmDialog(this,
                getResources().getString(R.string.freeze_unshut),
                null);

        DialogButton negativeBtn = new DialogButton(getResources().getString(R.string.not_close),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unshutDialog.dismiss();
                    }
                });

        DialogButton positiveBtn = new DialogButton(getResources().getString(R.string.close),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFreezeMode();
                        unshutDialog.dismiss();
                    }
                });

        // setChecked runs before unshutDialog is cleared. After the not_close button it turns the
        // switch back on, and the listener sees a non-null dialog and does nothing. After the
        // close button, toggleFreezeMode has already cleared the flag, so the switch is already
        // off and no change fires.
        unshutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                freezeSwitch.setChecked(freezeModeEnabled);
                unshutDialog = null;
            }
        });
        unshutDialog.setButtons(new DialogButton[]{negativeBtn,positiveBtn});
        unshutDialog.show();
    }
}
