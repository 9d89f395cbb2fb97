package com.bridera.launcher.util;

import android.app.Dialog;
import android.content.Intent;

import com.bridera.launcher.R;
import com.bridera.launcher.main.FreezeActivity;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreezeDialogTest {

    @Test
    public void homeScreenInvitesToFreezingUntilLater() throws Exception {
        LauncherTest.notFirstStart();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog invitation = ShadowDialog.getLatestDialog();
        assertTrue(invitation instanceof FreezeDialog && invitation.isShowing());
        invitation.findViewById(R.id.freez_btn_ok).performClick();
        assertFalse(invitation.isShowing());
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FreezeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("open_from_laser_launcher", false));

        Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper();
        invitation = ShadowDialog.getLatestDialog();
        invitation.findViewById(R.id.freez_btn_later).performClick();
        assertFalse(invitation.isShowing());
        Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper();
        assertSame(invitation, ShadowDialog.getLatestDialog());
    }
}
