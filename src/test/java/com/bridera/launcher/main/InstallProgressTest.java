/*
 * Checks that a desktop icon follows its package's install session: while the session runs, the
 * icon is a PreloadDrawable whose level is the session progress times 100, and the same drawable
 * instance is updated in place. After a successful commit, the drawable holds the icon cache's
 * bitmap at level 100. Abandoning the session brings back a plain BitmapIconDrawable.
 * installChatUpTo40 creates the session for the icon's package and idles the main looper, so the
 * launcher's session callbacks run before any assertion.
 */
package com.bridera.launcher.main;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.drawable.Drawable;

import com.bridera.launcher.ui.component.BitmapIconDrawable;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.launcher.ui.component.PreloadDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallProgressTest {

    @Test
    public void anInstallingDesktopAppShowsTheInstallersProgressThenItsIcon() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        LauncherTest.addToDesktop(chat, "Chat", 1, 0, 0);
        Launcher launcher = LauncherTest.start(Launcher.class);
        CompoundBubbleView icon = LauncherTest.iconAt(launcher, 1, 0, 0);

        PackageInstaller installer = launcher.getPackageManager().getPackageInstaller();
        // Progress 0.4 gives level 40, so the icon shows a 40 % ring.
        int session = installChatUpTo40(installer);
        ShadowPackageInstaller shadowInstaller = shadowOf(installer);

        Drawable shown = icon.getIcon();
        assertTrue(shown instanceof PreloadDrawable);
        assertEquals(40, shown.getLevel());

        shadowInstaller.setSessionProgress(session, 0.75f);
        ShadowLooper.idleMainLooper();
        // A progress of 0.75 changes only the level, to 75; the icon keeps the same drawable
        // object.
        assertSame(shown, icon.getIcon());
        assertEquals(75, shown.getLevel());

        // The app is installed before the commit, so the launcher finds its launcher activity when
        // the session succeeds.
        LauncherTest.installApp("com.example.chat", "Chat");
        // The commit needs an IntentSender; an immutable broadcast PendingIntent provides one, and
        // nothing in the test listens for it.
        installer.openSession(session).commit(PendingIntent.getBroadcast(launcher, 0, new Intent("installed"),
                PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        shadowInstaller.setSessionSucceeds(session);
        // One second of looper time lets the success callback and the icon reload complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        PreloadDrawable done = (PreloadDrawable) icon.getIcon();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(chat);
        // The bitmap must be the very object the icon cache returns for the app's launcher intent,
        // not an equal copy.
        assertSame(LauncherCore.getInstance().getIconCache().getIcon(intent), ((BitmapIconDrawable) done.icon).getBitmap());
        assertEquals(100, done.getLevel());
    }

    @Test
    public void aFailedInstallBringsThePlainIconBack() throws Exception {
        LauncherTest.addToDesktop(new ComponentName("com.example.chat", "com.example.chat.Main"), "Chat", 1, 0, 0);
        Launcher launcher = LauncherTest.start(Launcher.class);
        CompoundBubbleView icon = LauncherTest.iconAt(launcher, 1, 0, 0);

        PackageInstaller installer = launcher.getPackageManager().getPackageInstaller();
        int session = installChatUpTo40(installer);
        assertTrue(icon.getIcon() instanceof PreloadDrawable);

        // Abandoning the session without success must drop the preload state.
        installer.abandonSession(session);
        ShadowLooper.idleMainLooper();
        assertTrue(icon.getIcon() instanceof BitmapIconDrawable);
    }

    /** Starts an install session of com.example.chat and lets it reach 40 %. */
    private static int installChatUpTo40(PackageInstaller installer) throws Exception {
        // The session is tied to com.example.chat through its package name, which is how it
        // reaches the Chat icon.
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName("com.example.chat");
        int session = installer.createSession(params);
        // The fake installer reports 0.4, and the idle that follows delivers the progress callback
        // before the method returns.
        shadowOf(installer).setSessionProgress(session, 0.4f);
        ShadowLooper.idleMainLooper();
        return session;
    }
}
