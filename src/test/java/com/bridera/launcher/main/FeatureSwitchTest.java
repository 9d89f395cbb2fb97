package com.bridera.launcher.main;

import android.app.WallpaperManager;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeatureSwitchTest {

    /**
     * wallpaper_is_single_page is on: the wallpaper is asked for at the screen's size, not wider
     * for scrolling with the pages.
     */
    @Test
    public void theHomeScreenAsksForASinglePageWallpaper() {
        Launcher launcher = LauncherTest.start(Launcher.class);

        Point screen = new Point();
        launcher.getWindowManager().getDefaultDisplay().getRealSize(screen);
        WallpaperManager wallpaper = WallpaperManager.getInstance(launcher);
        assertEquals(screen.x, wallpaper.getDesiredMinimumWidth());
        assertEquals(screen.y, wallpaper.getDesiredMinimumHeight());
    }
}
