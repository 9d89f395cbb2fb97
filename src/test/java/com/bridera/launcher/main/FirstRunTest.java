/*
 * Drives the home screen's first start under Robolectric and checks what the first-run import
 * leaves behind: a loading popup while the desktop fills, a drop-in animation of the new icons,
 * and the guide flag set only once that animation ends. It also checks icon order by usage and
 * that a second start neither adds stored rows nor shows a new popup. startLauncher pre-answers
 * the freeze invitation and idles the model, so each test begins with a loaded workspace. The
 * second test disables a package after the first import has finished, then waits for the guide
 * flag to see that the package still reached the frozen records.
 */
package com.bridera.launcher.main;

import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Frozen.FrozenAppDB;
import com.bridera.launcher.Frozen.FrozenSpDao;
import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.Waits;
import com.bridera.launcher.leftscreen.LeftScreenTest;
import com.bridera.launcher.settings.HomeRun;
import com.bridera.launcher.ui.component.FirstLoadAnimView;
import com.bridera.launcher.util.DefaultAppImporter;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.system.SystemAppControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Queries the items provider with no projection, selection or order, so the count covers every
     * stored desktop row; try-with-resources closes the cursor even if getCount throws.
     */
    private static int storedRows() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Items.CONTENT_URI,
                null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Starts the home screen as the host does (its freeze invitation already answered). */
    private static Launcher startLauncher() {
        // Without this flag the freeze invitation would be treated as unanswered and would be
        // offered during the test.
        PrefsRegistry.getInstance(FrozenSpDao.class).putBoolean("KEY_MAIN_FREEZE_TOAST", true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Idling the model after setup makes sure its loading work has run before the caller reads
        // any views.
        HomeRun.idleModel();
        return launcher;
    }

    /**
     * Page 1 is the first desktop page; page 0 is the left screen, as KeyFocusTest notes.
     */
    private static String titleAt(Launcher launcher, int x, int y) {
        return LauncherTest.iconAt(launcher, 1, x, y).getText().toString();
    }

    @Test
    public void firstStartFillsTheDesktopWhileThePopupShowsAndASecondStartKeepsIt() throws Exception {
        // Both usage records are stamped relative to now, so they fall inside the yearly interval
        // that is queried.
        long now = System.currentTimeMillis();
        LeftScreenTest.installApp("com.example.mail", "Mail");
        LeftScreenTest.installApp("com.example.maps", "Maps");
        LeftScreenTest.installApp("com.android.calendar", "Calendar");
        // Maps is given 9 against Mail's 2, which is why Maps is expected at cell (0, 0) and Mail
        // at (1, 0).
        TestPhone.used("com.example.mail", UsageStatsManager.INTERVAL_YEARLY, now - 60000, 2);
        TestPhone.used("com.example.maps", UsageStatsManager.INTERVAL_YEARLY, now - 30000, 9);
        LauncherCommonPrefs prefs = PrefsRegistry.getInstance(LauncherCommonPrefs.class);

        Launcher launcher = startLauncher();

        // The popup is read straight after setup, before any looper idling, so it must already be
        // showing when setup returns.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(launcher.getString(R.string.first_loading_msg),
                ((TextView) popup.getContentView().findViewById(R.id.tv_desc)).getText().toString());
        assertFalse(prefs.getBoolean("KEY_IS_GUIDE_PAGE_SHOWN", false));

        // Each poll runs 100 ms of the main looper and drains the model, stopping once the drag
        // layer's top child is the first-load animation view.
        Waits.until(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            HomeRun.idleModel();
            return launcher.getDragLayer().getChildAt(launcher.getDragLayer().getChildCount() - 1) instanceof FirstLoadAnimView;
        });
        // The icons drop into place before the guide counts as shown.
        FirstLoadAnimView anim = (FirstLoadAnimView) launcher.getDragLayer().getChildAt(launcher.getDragLayer().getChildCount() - 1);
        // At least four: Maps, Mail, Calendar and the freeze icon.
        assertTrue(((ViewGroup) anim.findViewById(R.id.icon_content)).getChildCount() >= 4);
        assertFalse(prefs.getBoolean("KEY_IS_GUIDE_PAGE_SHOWN", false));
        // Six seconds of looper time let the drop animation finish; only then is the guide flag
        // set and the animation view removed from its parent.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(prefs.getBoolean("KEY_IS_GUIDE_PAGE_SHOWN", false));
        assertNull(anim.getParent());

        // The most used app first, then the other, the calendar of the default folder's groups and
        // the freeze icon.
        assertEquals("Maps", titleAt(launcher, 0, 0));
        assertEquals("Mail", titleAt(launcher, 1, 0));
        assertEquals("Calendar", titleAt(launcher, 2, 0));
        assertEquals(launcher.getString(R.string.freeze_list_title), titleAt(launcher, 3, 0));
        assertNotNull(launcher.getWorkspace().getCellLayout(0L).getChildAt(0, 0));
        assertFalse(popup.isShowing());
        // The first run must have sent a broadcast with the LAUNCHER_INIT_ACTION action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch((Intent i) -> "LAUNCHER_INIT_ACTION".equals(i.getAction())));

        // The row count is taken before finishing, so the restart can be compared against it.
        int rows = storedRows();
        launcher.finish();
        Launcher again = startLauncher();
        // Five seconds of idling give a repeated first run time to act, so equal counts show that
        // it did not run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        HomeRun.idleModel();
        assertEquals(rows, storedRows());
        assertEquals("Maps", titleAt(again, 0, 0));
        assertEquals(View.VISIBLE, LauncherTest.iconAt(again, 1, 3, 0).getVisibility());
        // The latest popup is still the first one, so the second start showed none.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == popup);
    }

    @Test
    public void appsTheSystemHasDisabledAreImportedWhenTheFirstRunEnds() throws Exception {
        // Starts from a fresh phone state, so no leftovers from the other test affect the import.
        TestPhone.reset();
        LeftScreenTest.installApp("com.example.tool", "Old Tool");
        startLauncher();
        // Waits until the first import is over, so the package is disabled only after it has run.
        Waits.until(() -> !DefaultAppImporter.getInstance().isFirstImport());
        // Disabled after the first run's root check: only an import at the first run's end finds it.
        SystemAppControl.disablePackage("com.example.tool");
        // Polls in 100 ms looper steps until the guide flag is set, which marks the end of the
        // first run.
        Waits.until(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            HomeRun.idleModel();
            return PrefsRegistry.getInstance(LauncherCommonPrefs.class).getBoolean("KEY_IS_GUIDE_PAGE_SHOWN", false);
        });
        assertTrue(FrozenAppDB.getInstance(RuntimeEnvironment.getApplication()).isPackageFrozen("com.example.tool"));
    }
}
