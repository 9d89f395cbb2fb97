/*
 * Checks keyboard focus on the desktop: arrow, page-down and home/end keys move focus between
 * icons in cell order and across pages at the edges, a focus indicator view follows the focused
 * icon, Enter launches an app and the centre key opens a folder. press sends a key down and up to
 * the view that currently holds focus, then runs one second of the main looper so focus changes
 * and indicator animations finish. assertIndicatorOn compares the indicator's visible box, worked
 * out from its layout, translation and scale, with the icon's box relative to the drag layer.
 */
package com.bridera.launcher.main;

import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.util.CellGridHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyFocusTest {

    private static void press(Launcher launcher, int keyCode) {
        // press requires something to be focused; with no focused view, findFocus returns null and
        // the dispatch fails.
        View focused = launcher.getWindow().getDecorView().findFocus();
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The indicator, scaled about its centre, covers the focused icon.
     */
    private static void assertIndicatorOn(Launcher launcher, View icon) {
        View indicator = launcher.findViewById(R.id.focus_indicator);
        int[] iconAt = new int[2];
        icon.getLocationInWindow(iconAt);
        // Scaling about the centre shrinks each side by half the lost width: a width of 200 at
        // scale 0.5 gives a visible left of left + translationX + 50 and a visible width of 100.
        float left = indicator.getLeft() + indicator.getTranslationX()
                + indicator.getWidth() * (1 - indicator.getScaleX()) / 2;
        float top = indicator.getTop() + indicator.getTranslationY()
                + indicator.getHeight() * (1 - indicator.getScaleY()) / 2;
        int[] layerAt = new int[2];
        launcher.getDragLayer().getLocationInWindow(layerAt);
        // The icon's window position minus the drag layer's window position gives drag-layer
        // coordinates, the same frame the indicator uses; 1.5 px allows for rounding.
        assertEquals(iconAt[0] - layerAt[0], left, 1.5f);
        assertEquals(iconAt[1] - layerAt[1], top, 1.5f);
        assertEquals(icon.getWidth(), indicator.getWidth() * indicator.getScaleX(), 1.5f);
        // The indicator must be fully opaque, with no tolerance.
        assertEquals(1f, indicator.getAlpha(), 0f);
    }

    @Test
    public void arrowPageAndHomeEndKeysMoveTheFocusInCellOrderTheIndicatorFollowsAndEnterOpens() {
        String[] names = {"Notes", "Game", "Mail", "Maps"};
        // Each entry is {page, x, y}: Notes, Game and Mail sit on page 1 at (0,0), (1,0) and
        // (0,1), and Maps on page 2 at (0,0).
        int[][] cells = {{1, 0, 0}, {1, 1, 0}, {1, 0, 1}, {2, 0, 0}};
        ComponentName[] apps = new ComponentName[names.length];
        for (int i = 0; i < names.length; i++) {
            apps[i] = LauncherTest.installApp("com.example." + names[i].toLowerCase(), names[i]);
            LauncherTest.addToDesktop(apps[i], names[i], cells[i][0], cells[i][1], cells[i][2]);
        }
        // Folders are bound first, so this one is the page's first child though its cell is the last.
        DragDropTest.addFolder("Tools", 1, 1, apps[0], apps[2]);
        Launcher launcher = LauncherTest.start(Launcher.class);
        View notes = LauncherTest.iconAt(launcher, 1, 0, 0);
        View game = LauncherTest.iconAt(launcher, 1, 1, 0);
        View mail = LauncherTest.iconAt(launcher, 1, 0, 1);
        View maps = LauncherTest.iconAt(launcher, 2, 0, 0);
        View folder = launcher.getWorkspace().getCellLayout(1).getChildAt(1, 1);
        // Page 2 stacked under page 1 with an insert at 0: Maps (child 4 after page 1's four) stays in column 0.
        CellLayout page1 = launcher.getWorkspace().getCellLayout(1);
        assertEquals(4, CellGridHelper.buildCombinedMatrix(page1, launcher.getWorkspace().getCellLayout(2), true, 0, true)[0][page1.getCountY()]);

        // Idling after requestFocus lets the indicator reach Game before it is measured.
        assertTrue(game.requestFocus());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertIndicatorOn(launcher, game);

        // Nothing more to the right: the next page's left column.
        press(launcher, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(maps.isFocused());
        // Page 0 is the left screen.
        assertEquals(2, launcher.getWorkspace().getCurrentPage());
        assertIndicatorOn(launcher, maps);

        // Nothing to the left: back to the previous page's right-most icon in that row.
        press(launcher, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(game.isFocused());
        assertEquals(1, launcher.getWorkspace().getCurrentPage());
        assertIndicatorOn(launcher, game);

        // End jumps to the last cell of the page, the folder at (1,1); Left from there goes to
        // Mail at (0,1), Home to Notes at (0,0) and Right to Game.
        press(launcher, KeyEvent.KEYCODE_MOVE_END);
        assertTrue(folder.isFocused());
        assertIndicatorOn(launcher, folder);
        press(launcher, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(mail.isFocused());
        press(launcher, KeyEvent.KEYCODE_MOVE_HOME);
        assertTrue(notes.isFocused());
        press(launcher, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(game.isFocused());
        // Page down moves focus to Maps on the next page, using the same view object found
        // earlier.
        press(launcher, KeyEvent.KEYCODE_PAGE_DOWN);
        assertSame(maps, launcher.getWindow().getDecorView().findFocus());

        // Enter on Maps starts its component, apps[3].
        press(launcher, KeyEvent.KEYCODE_ENTER);
        assertEquals(apps[3], shadowOf(launcher).getNextStartedActivity().getComponent());
        // Left returns from Maps to Game, the rightmost icon of row 0 on page 1, and Down from
        // Game lands on the folder at (1,1) beneath it.
        press(launcher, KeyEvent.KEYCODE_DPAD_LEFT);
        press(launcher, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(folder.isFocused());
        // The centre key on a folder opens it rather than launching anything.
        press(launcher, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(launcher.getWorkspace().getOpenFolder().isShown());
    }
}
