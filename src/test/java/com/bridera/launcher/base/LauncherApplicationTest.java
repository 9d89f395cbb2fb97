/*
 * Checks what starting the application leaves behind: version values in AppContext's config, the
 * application registered as the shared context, a LauncherCore instance, a CrashCallback crash
 * listener, and receivers for wallpaper changes and screen-off. It then checks what the init tasks
 * do on a first start and on a later one. Those results appear only after the tasks have run, so
 * the test polls for them with Waits.until rather than asserting at once.
 */
package com.bridera.launcher.base;

import android.content.Intent;
import android.graphics.Bitmap;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Waits;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.util.WallpaperHelper;
import com.bridera.support.app.AppContext;
import com.bridera.support.crash.CrashCallback;
import com.bridera.support.locator.PrefsRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Test
    public void appStartFillsParamsStartsSdksAndRunsInitTasksOnce() throws Exception {
        final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();

        // The manifest's versionName 1.0.0 gives the version params.
        assertEquals("1.0.0", AppContext.getConfig("softversion"));
        assertEquals("1", AppContext.getConfig("pversion"));
        assertEquals("0", AppContext.getConfig("cversion"));
        assertSame(app, AppContext.getContext());
        assertNotNull(LauncherCore.getInstance());
        assertSame(app, com.tencent.beacon.f.a.getContext());
        assertTrue(com.tencent.feedback.eup.b.crashListener instanceof CrashCallback);
        // hasReceiverFor matches on the intent action only, so any receiver whose filter carries
        // the action passes, whatever its class.
        assertTrue(hasReceiverFor(Intent.ACTION_WALLPAPER_CHANGED));
        assertTrue(hasReceiverFor(Intent.ACTION_SCREEN_OFF));

        final LauncherCommonPrefs prefs = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
        // The first-start time is written once the init tasks have run. Any value above the
        // default 0 shows it was stored, and the first-start flag is expected to be cleared by
        // then.
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getLong("KEY_APP_FIRST_SATRT_TIME", 0) > 0;
            }
        });
        assertFalse(prefs.getBoolean("KEY_IS_APP_FIRST_START", true));

        // A later start keeps the first-start time and caches the wallpaper. (Robolectric sets up
        // the display only after onCreate, so the first start's wallpaper load races it here.)
        prefs.putLong("KEY_APP_FIRST_SATRT_TIME", 1L);
        // Setting the time to 1 stands for a first start that happened earlier. Clearing the
        // wallpaper cache makes the second run load the wallpaper itself, so the assertSame below
        // shows that the run filled the cache.
        WallpaperHelper.clearCache();
        final Bitmap[] wallpaper = new Bitmap[1];
        AppInitializer.getInstance().runInitTasks(app);
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                // The assignment inside the callback keeps the first non-null bitmap for the later
                // check. The array gives the anonymous class a slot it can write to.
                return (wallpaper[0] = WallpaperHelper.getWallpaper(app)) != null;
            }
        });
        // A second call returns the same instance, so the bitmap comes from the cache and is not
        // loaded again.
        assertSame(wallpaper[0], WallpaperHelper.getWallpaper(app));
        assertEquals(1L, prefs.getLong("KEY_APP_FIRST_SATRT_TIME", 0));
        assertFalse(AppInitializer.sInitialized);
    }

    /**
     * Goes through every receiver registered on Robolectric's shadow of the application and
     * returns true at the first whose filter has the action. It returns false when none has it,
     * including when no receivers are registered.
     */
    private static boolean hasReceiverFor(String action) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
