package com.bridera.launcher.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.model.DeviceProfile;
import com.bridera.launcher.model.IconCache;
import com.bridera.launcher.model.ProfileInfo;
import com.bridera.launcher.receiver.LauncherCommonReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide launcher state: the model, the icon cache, the frozen-state controller and the
 * launcher activity that is currently created. Made once by LauncherApplication.
 */
public class LauncherCore {

    /**
     * Told once when the user unlocks the device (ACTION_USER_PRESENT).
     */
    public interface UnlockListener {
        void onUnlock();
    }

    /**
     * Told when what the launcher shows has changed.
     */
    public interface OnChangeListener {
        void onChanged();
    }

    private static LauncherCore sInstance;
    private static Launcher sCurrentLauncher;
    private static final ItemIdProvider sItemIdProvider = new ItemIdProvider();

    private final Context context;
    private final LauncherModel model = new LauncherModel();
    private final FreezeController freezeController = new FreezeController();
    private final View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate();
    private final List<UnlockListener> unlockListeners = new ArrayList<>();
    private final List<OnChangeListener> changeListeners = new ArrayList<>();
    private IconCache iconCache;
    private DeviceProfile deviceProfile;

    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A copy is walked, because listeners may remove themselves in onUnlock.
            List<UnlockListener> listeners;
            synchronized (unlockListeners) {
                listeners = new ArrayList<>(unlockListeners);
            }
            for (UnlockListener listener : listeners) {
                listener.onUnlock();
            }
        }
    };

    /**
     * FrozenManager.importDisabledApps has recorded the apps the system has disabled: the
     * controller follows the records.
     */
    private final BroadcastReceiver importReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            freezeController.refresh();
        }
    };

    private LauncherCore(Context context) {
        this.context = context.getApplicationContext();
        LauncherCommonReceiver.registerReceiver(Intent.ACTION_USER_PRESENT, unlockReceiver);
        LauncherCommonReceiver.registerReceiver("ACTION_IMPORT", importReceiver);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherCore(context);
        }
    }

    public static synchronized LauncherCore getInstance() {
        if (sInstance == null) {
            init(LauncherApplication.getContext());
        }
        return sInstance;
    }

    /**
     * The launcher activity that is created now, or null.
     */
    public static Launcher getCurrentLauncher() {
        return sCurrentLauncher;
    }

    static void setCurrentLauncher(Launcher launcher) {
        sCurrentLauncher = launcher;
    }

    /**
     * Gives the ids of new rows of the item store.
     */
    public static ItemIdProvider getItemIdProvider() {
        return sItemIdProvider;
    }

    public LauncherModel getModel() {
        return model;
    }

    /**
     * The desktop's grid, icon and title settings: those the current launcher shows, which
     * DesktopSettingActivity changes in place; without a launcher, freshly loaded ones.
     */
    public ProfileInfo getProfileInfo() {
        Launcher launcher = sCurrentLauncher;
        if (launcher != null && launcher.getDeviceProfile() != null) {
            return launcher.getDeviceProfile().profileInfo;
        }
        ProfileInfo profile = new ProfileInfo();
        profile.load(LauncherApplication.getContext());
        return profile;
    }

    public synchronized IconCache getIconCache() {
        if (iconCache == null) {
            iconCache = new IconCache(context);
        }
        return iconCache;
    }

    public synchronized DeviceProfile getDeviceProfile() {
        if (deviceProfile == null) {
            deviceProfile = new DeviceProfile(context);
        }
        return deviceProfile;
    }

    public FreezeController getFreezeController() {
        return freezeController;
    }

    /**
     * The holder of the packages the launcher shows as frozen; refresh() reloads them.
     */
    public FreezeController getFrozenContainer() {
        return freezeController;
    }

    public View.AccessibilityDelegate getAccessibilityDelegate() {
        return accessibilityDelegate;
    }

    public void addUnlockListener(UnlockListener listener) {
        synchronized (unlockListeners) {
            if (!unlockListeners.contains(listener)) {
                unlockListeners.add(listener);
            }
        }
    }

    public void removeUnlockListener(UnlockListener listener) {
        synchronized (unlockListeners) {
            unlockListeners.remove(listener);
        }
    }

    public void addListener(OnChangeListener listener) {
        synchronized (changeListeners) {
            changeListeners.add(listener);
        }
    }

    public void removeListener(OnChangeListener listener) {
        synchronized (changeListeners) {
            changeListeners.remove(listener);
        }
    }

    /**
     * Tells the change listeners that what the launcher shows may have changed.
     */
    public void notifyChanged() {
        synchronized (changeListeners) {
            for (OnChangeListener listener : changeListeners) {
                listener.onChanged();
            }
        }
    }
}
