/*
 * Checks WhiteListManager's two kinds of protection. In the FROZEN scene, packages on the
 * freeze_white_list resource and packages with a service needing BIND_INPUT_METHOD are protected,
 * and that same listed package is not protected in the AUTO_KILL scene. Separately, the kill white
 * list accepts com.whatsapp but not a plain app, and the media-button check compares against the
 * package stored in the media_button_receiver setting.
 */
package com.bridera.launcher.biz.process;

import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;

import com.bridera.launcher.TestPhone;
import com.bridera.support.process.model.ProcessInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WhiteListManagerTest {

    @Test
    public void freezeWhiteListSparesListedPackagesAndInputMethodsOnlyWhenFreezing() {
        WhiteListManager list = WhiteListManager.getInstance();
        // Takes the first entry of the resource array, so the test follows whatever the list holds
        // instead of naming a package.
        String listed = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(com.bridera.launcher.R.array.freeze_white_list)[0];
        TestPhone.installApp("com.example.notes", false, true);
        // A package with a service that needs BIND_INPUT_METHOD counts as an input method.
        // Building one by hand is enough to make it protected when freezing.
        PackageInfo ime = new PackageInfo();
        ime.packageName = "com.example.keyboard";
        ServiceInfo service = new ServiceInfo();
        service.packageName = ime.packageName;
        service.name = "com.example.keyboard.Ime";
        service.permission = "android.permission.BIND_INPUT_METHOD";
        ime.services = new ServiceInfo[]{service};
        TestPhone.packages().installPackage(ime);

        assertTrue(list.isProtected(WhiteListManager.KillScene.FROZEN, listed));
        assertTrue(list.isProtected(WhiteListManager.KillScene.FROZEN, "com.example.keyboard"));
        assertFalse(list.isProtected(WhiteListManager.KillScene.FROZEN, "com.example.notes"));
        // The package protected when freezing is not protected in AUTO_KILL, which shows that the
        // freeze list applies only to the FROZEN scene.
        assertFalse(list.isProtected(WhiteListManager.KillScene.AUTO_KILL, listed));
    }

    @Test
    public void killWhiteListAndMediaButtonReceiver() {
        WhiteListManager list = WhiteListManager.getInstance();
        ProcessInfo whatsapp = new ProcessInfo();
        whatsapp.packageName = "com.whatsapp";
        ProcessInfo notes = new ProcessInfo();
        notes.packageName = "com.example.notes";
        assertTrue(list.isInWhiteList(whatsapp));
        assertFalse(list.isInWhiteList(notes));

        // The setting holds "package/.Class". The package must match in full, so the prefix
        // "com.example.mus" is rejected.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "media_button_receiver", "com.example.music/.MediaButtonReceiver");
        assertTrue(list.isMediaButtonReceiver("com.example.music"));
        assertFalse(list.isMediaButtonReceiver("com.example.mus"));
    }
}
