/*
 * Opens the home screen's settings menu with the menu key and checks its four rows in order and
 * where each leads: a wallpaper chooser, the launcher settings page, the system settings, and a
 * feedback email. openMenu idles the main looper for a second before and after the key, so any
 * earlier close has run and the menu is fully shown at alpha 1. The menu closes after a row is
 * tapped, so it is reopened for each following row.
 */
package com.bridera.launcher.settings;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingMenuTest {

    @Test
    public void menuKeyOpensTheMenuAndEachRowLeadsOn() {
        Launcher launcher = HomeRun.startLauncher();

        ViewGroup rows = openMenu(launcher);
        assertEquals(4, rows.getChildCount());
        assertEquals("Wallpaper", rowName(rows, 0));
        assertEquals("Launcher settings", rowName(rows, 1));
        assertEquals("System settings", rowName(rows, 2));
        assertEquals("Feedback", rowName(rows, 3));

        // The wallpaper row wraps ACTION_SET_WALLPAPER in a chooser, and the inner intent is read
        // from EXTRA_INTENT.
        rows.getChildAt(0).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The menu closes as it leads on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, launcher.findViewById(R.id.alert_content).getVisibility());

        openMenu(launcher).getChildAt(1).performClick();
        assertEquals(LauncherSettingPageActivity.class.getName(), nextStarted().getComponent().getClassName());

        openMenu(launcher).getChildAt(2).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());

        openMenu(launcher).getChildAt(3).performClick();
        // Feedback goes out as SENDTO with a mailto URI. Only the subject's start and end are
        // checked, since the part between them is not fixed here.
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.startsWith("Feedback(Phone : "));
        assertTrue(subject, subject.endsWith("Ver : 1.0.0  Build : 1  @Setting)"));
    }

    /** Presses the menu key on the home screen; the menu's rows. */
    private static ViewGroup openMenu(Launcher launcher) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // onKeyUp is called directly with a menu key-up event rather than a full key press.
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View alert = launcher.findViewById(R.id.alert_content);
        assertEquals(View.VISIBLE, alert.getVisibility());
        LauncherSettingMenu menu = (LauncherSettingMenu) alert.findViewById(R.id.setting_menu);
        // The menu's parent must be fully opaque, within 0.01, after the one-second idle.
        assertEquals(1f, ((View) menu.getParent()).getAlpha(), 0.01f);
        // The menu's first child is the group that holds the rows.
        return (ViewGroup) menu.getChildAt(0);
    }

    private static String rowName(ViewGroup rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.menu_item_name)).getText().toString();
    }

    /**
     * Pops the next intent recorded by the application's shadow; each call consumes one.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
