/*
 * Exercises the about page against a stub cloud server that is started before each test and
 * stopped after it. One test checks the version label and rows 2 to 4, which open a community
 * page, a social page and a toast. The other runs the update check on row 1 three times: for a
 * build with a different MD5, for a build whose MD5 matches the installed APK, and with the server
 * stopped. Each run waits for the progress dialog to close, then idles CloudRun once more and
 * checks that the dialog stays closed.
 */
package com.bridera.launcher.settings;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.Waits;
import com.bridera.launcher.util.Md5Utils;
import com.bridera.stubs.cloud.StubCloudServer;
import com.bridera.support.cloud.CloudRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingAboutActivityTest {

    /**
     * The update check's download intent is read from the application's shadow, not the about
     * page's.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubCloudServer server;
    private LauncherSettingAboutActivity about;

    /**
     * Each test gets a fresh server and a fresh about page, and the page is built only after the
     * server is up.
     */
    @Before
    public void openAbout() throws Exception {
        server = CloudRun.startServer();
        about = Robolectric.buildActivity(LauncherSettingAboutActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        CloudRun.stopServer(server);
    }

    @Test
    public void showsTheVersionAndItsRowsOpenTheirPages() {
        assertEquals("Version 1.0.0 (build 1)", ((TextView) about.findViewById(R.id.version)).getText().toString());

        // Rows are indexed from 0 among about_item's children. Row 1 is the update check, and rows
        // 2 to 4 are tapped here.
        row(2).performClick();
        Intent community = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertTrue(community.getDataString().startsWith("https://community.example/communities/app-community"));
        row(3).performClick();
        assertEquals("https://social.example/app-page", shadowOf(about).getNextStartedActivity().getDataString());
        row(4).performClick();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
    }

    /**
     * All in one test: LauncherCommonReceiver registers its one system receiver per action with
     * the first application it sees, and the next test's application is another one.
     */
    @Test
    public void updateCheckOpensTheNewVersionOrTellsLatestVersionOrFailure() throws Exception {
        server.setLatestVersion("md5-of-2.0", "http://127.0.0.1/launcher-2.0.apk", "Faster search", 6);
        checkForUpdate();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/launcher-2.0.apk", download.getDataString());

        // Serving the MD5 of the installed APK's own file makes the server's build match the
        // running one.
        server.setLatestVersion(Md5Utils.getFileMd5(app.getApplicationInfo().sourceDir), "http://127.0.0.1/same.apk", "", 6);
        checkForUpdate();
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the check gets no answer and reports a failure.
        server.stop();
        checkForUpdate();
        assertEquals("Could not check for updates", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the update row: the progress shows until the answer comes, and then never again. */
    private void checkForUpdate() throws Exception {
        // Clearing earlier toasts makes getTextOfLatestToast read only this check's message.
        ShadowToast.reset();
        row(1).performClick();
        // The latest dialog must be the progress dialog; the cast fails if the row opened anything
        // else.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Checking...", shadowOf(progress).getMessage().toString());
        // Polls until the dialog is dismissed. The extra CloudRun.idleFor(1) then lets late work
        // run before checking that the dialog is still closed.
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        CloudRun.idleFor(1);
        assertFalse(progress.isShowing());
    }

    private View row(int index) {
        return ((LinearLayout) about.findViewById(R.id.about_item)).getChildAt(index);
    }
}
