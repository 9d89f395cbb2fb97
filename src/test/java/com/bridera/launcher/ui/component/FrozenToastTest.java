/*
 * Freezes Notes from its menu and checks the popup that announces it: its text, an arrow centred
 * over the desktop freeze icon, that it goes away, and that it is not shown a second time. It also
 * checks how the bubble's margins shift on a narrow screen. setUp builds the drag-drop fixture and
 * resets Phone. freezeNotesWithTheFreezeIconAt then places Notes and the freeze icon, starts the
 * launcher, taps Freeze and runs enough frames for the popup to appear.
 */
package com.bridera.launcher.ui.component;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridera.launcher.Frozen.Phone;
import com.bridera.launcher.R;
import com.bridera.launcher.allapps.AllAppsMenuTest;
import com.bridera.launcher.main.DragDropTest;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrozenToastTest {

    @Before
    public void setUp() throws Exception {
        new DragDropTest().setUp();
        Phone.reset("granted");
    }

    /**
     * Freezes Notes from its menu with the freeze icon at cell (x, 0). 500 ms later the freeze
     * icon's cover turns (1 s), then the bubble shows.
     */
    private static Launcher freezeNotesWithTheFreezeIconAt(int x) {
        // Notes goes to page 1, cell (1, 2), where the iconAt call below finds it again to open
        // its menu.
        LauncherTest.addToDesktop(Phone.install("com.example.notes", "Notes").componentName, "Notes", 1, 1, 2);
        DragDropTest.addFreezeIcon(x, 0);
        Launcher launcher = DragDropTest.start();
        AllAppsMenuTest.openMenu(launcher, LauncherTest.iconAt(launcher, 1, 1, 2));
        AllAppsMenuTest.tap(launcher, "Freeze");
        // 2000 ms of frames covers the 500 ms wait and the 1 s cover turn described above, so the
        // popup is up on return.
        DragDropTest.runFrames(2000);
        return launcher;
    }

    @Test
    public void freezingFromTheMenuAnnouncesTheAppAtTheFreezeIconOnce() {
        Launcher launcher = freezeNotesWithTheFreezeIconAt(3);
        CompoundBubbleView freezeIcon = LauncherTest.iconAt(launcher, 1, 3, 0);
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(toast.isShowing());
        assertEquals("Notes was added to the frozen apps",
                ((TextView) toast.getContentView().findViewById(R.id.tv_msg)).getText().toString());
        // Its arrow points at the middle of the freeze icon.
        View arrow = toast.getContentView().findViewById(R.id.arrow_up);
        // The bubble carries an up and a down arrow, and only the visible one shows where it
        // points.
        if (arrow.getVisibility() != View.VISIBLE) {
            arrow = toast.getContentView().findViewById(R.id.arrow_down);
        }
        int[] anchor = new int[2];
        freezeIcon.getLocationOnScreen(anchor);
        // The arrow's horizontal centre must match the freeze icon's on-screen centre within 2 px.
        assertEquals(anchor[0] + freezeIcon.getWidth() / 2f, arrow.getX() + arrow.getMeasuredWidth() / 2f, 2);

        // Three more seconds of frames, and the toast must have closed by itself.
        DragDropTest.runFrames(3000);
        assertFalse(toast.isShowing());
        // Announced once: nothing is left to show.
        FrozenToast.showFrozenToast(launcher);
        DragDropTest.runFrames(2000);
        // The latest popup is still the first one, so the second call showed nothing new.
        assertSame(toast, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /**
     * On a narrow screen the arrow at the left-most icon lies left of the bubble's 24 dp margin:
     * the margin cut there goes to the right one.
     */
    @Test
    @Config(qualifiers = "w200dp-h400dp")
    public void atTheLeftEdgeTheBubbleKeepsItsWidth() {
        freezeNotesWithTheFreezeIconAt(0);
        View bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_main_content);
        LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) bubble.getLayoutParams();
        // The left margin falls below 24 while the two margins still sum to 48, twice 24: what the
        // left side loses is added on the right.
        assertTrue(margins.leftMargin < 24);
        assertEquals(48, margins.leftMargin + margins.rightMargin);
    }
}
