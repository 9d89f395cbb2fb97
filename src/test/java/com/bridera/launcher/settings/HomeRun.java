package com.bridera.launcher.settings;

import android.content.ContentValues;
import android.content.Intent;

import com.bridera.launcher.Frozen.FrozenSpDao;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherTest;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.main.LauncherSettings;
import com.bridera.support.locator.PrefsRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The home screen as the host starts it, for the settings, menu and survey tests. */
public final class HomeRun {

    /** Starts the launcher (its freeze invitation already answered) and lets it bind the desktop. */
    public static Launcher startLauncher() {
        PrefsRegistry.getInstance(FrozenSpDao.class).putBoolean("KEY_MAIN_FREEZE_TOAST", true);
        LauncherTest.notFirstStart();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idleModel();
        return launcher;
    }

    /** Runs the model's worker thread and then the main looper. */
    public static void idleModel() {
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        ShadowLooper.idleMainLooper();
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    /** Puts a desktop item with intent and itemType into the item store, at cell (x, y) of screen. */
    public static void addToDesktop(Intent intent, String title, int itemType, long screen, int x, int y) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("intent", intent.toUri(0));
        values.put("container", -100);
        values.put("screen", screen);
        values.put("cellX", x);
        values.put("cellY", y);
        values.put("itemType", itemType);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Items.CONTENT_URI, values);
    }
}
