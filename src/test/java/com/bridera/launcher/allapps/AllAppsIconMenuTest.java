/*
 * Exercises the long-press menu of an app cell in all apps. "Send to home screen" adds the app to
 * the desktop once and is then offered disabled. Freeze and Unfreeze disable and re-enable the
 * package in the shell state, after which the menu offers Freeze again. longPressNotes is called
 * after each step: it runs frames so an earlier menu is gone, long-presses the cell and returns
 * the send row.
 */
package com.bridera.launcher.allapps;

import android.view.View;

import com.bridera.launcher.Frozen.Phone;
import com.bridera.launcher.R;
import com.bridera.launcher.main.DragDropTest;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherTest;
import com.bridera.launcher.settings.HomeRun;
import com.bridera.launcher.ui.component.CompoundBubbleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AllAppsIconMenuTest {
    private static final String NOTES = "com.example.notes";

    private static View longPressNotes(Launcher launcher) {
        DragDropTest.runFrames(600);
        // Child 0 of the grid is a section row, so the first app cell is at index 1; the assertion
        // checks that it is Notes.
        CompoundBubbleView cell = (CompoundBubbleView) AllAppsTest.grid(launcher).getChildAt(1);
        assertEquals("Notes", cell.getText().toString());
        cell.getBubbleTextView().performLongClick();
        DragDropTest.runFrames(300);
        return AllAppsMenuTest.row(launcher.findViewById(R.id.alert_content), "Send to home screen");
    }

    @Test
    public void sendToDesktopPutsTheAppThereOnceAndFreezeDisablesIt() throws Exception {
        Phone.reset("granted");
        Phone.install(NOTES, "Notes");
        Launcher launcher = AllAppsTest.openAllApps();

        View send = longPressNotes(launcher);
        assertTrue(send.isEnabled());
        send.performClick();
        // The add, then the desktop's reload from the store, each on the worker and then bound.
        HomeRun.idleModel();
        assertEquals("Notes is on the home screen", ShadowToast.getTextOfLatestToast());
        // Exactly one stored row with this container value and the package in its intent shows the
        // app was added once.
        assertEquals(1, DragDropTest.stored("container=-100 AND intent LIKE '%" + NOTES + "%'"));
        assertEquals("Notes", LauncherTest.iconAt(launcher, 1, 0, 0).getText().toString());

        // With Notes already on the desktop, the send row comes back disabled, so a second add is
        // not offered.
        assertFalse(longPressNotes(launcher).isEnabled());
        AllAppsMenuTest.tap(launcher, "Freeze");
        // Freezing finishes on background threads, so the disabled list is polled rather than
        // checked at once.
        Phone.waitFor(() -> Phone.disabled().contains(NOTES));

        // The same all apps offers to unfreeze it now, and to freeze it again after that.
        DragDropTest.runFrames(1500);
        longPressNotes(launcher);
        AllAppsMenuTest.tap(launcher, "Unfreeze");
        Phone.waitFor(() -> !Phone.disabled().contains(NOTES));
        DragDropTest.runFrames(1500);
        longPressNotes(launcher);
        assertNotNull(AllAppsMenuTest.row(launcher.findViewById(R.id.alert_content), "Freeze"));
    }
}
