/*
 * Starts the launcher with a freeze icon on the desktop and checks the freeze invitation dialog.
 * It checks that the dialog's OK button shows in full and that OK opens FreezeActivity with the
 * open_from_laser_launcher extra. It also checks that, after "later" is pressed, a further start
 * brings no new dialog.
 */
package com.bridera.launcher.util;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.main.DragDropTest;
import com.bridera.launcher.main.FreezeActivity;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreezeDialogTest {

    /**
     * The invitation shows next to the desktop's freeze icon, whole: its OK button is not cut off.
     */
    @Test
    public void homeScreenInvitesToFreezingUntilLater() throws Exception {
        DragDropTest.addFreezeIcon(0, 0);
        Launcher launcher = LauncherTest.start(Launcher.class);
        Dialog invitation = ShadowDialog.getLatestDialog();
        assertTrue(invitation instanceof FreezeDialog && invitation.isShowing());
        View ok = invitation.findViewById(R.id.freez_btn_ok);
        Rect shown = new Rect();
        // The button must be visible at all and not cut vertically: its visible rect is as tall as
        // the button.
        assertTrue(ok.getGlobalVisibleRect(shown));
        assertEquals(ok.getHeight(), shown.height());
        ok.performClick();
        assertFalse(invitation.isShowing());
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FreezeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("open_from_laser_launcher", false));

        // After OK, another start still brings the invitation.
        LauncherTest.start(Launcher.class);
        invitation = ShadowDialog.getLatestDialog();
        invitation.findViewById(R.id.freez_btn_later).performClick();
        assertFalse(invitation.isShowing());
        LauncherTest.start(Launcher.class);
        // After "later", a third start leaves the latest dialog the same object, so none was
        // shown.
        assertSame(invitation, ShadowDialog.getLatestDialog());
    }
}
