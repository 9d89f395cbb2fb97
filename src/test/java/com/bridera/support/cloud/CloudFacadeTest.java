/*
 * Checks CloudFacade against the StubCloudServer started and stopped around each test. It covers
 * when a screen-on broadcast leads to a main-tips fetch, and what a manual update check broadcasts
 * for a newer version, for the same version, and when the server cannot be reached. Verification
 * times are put into CloudCoreDao before each screen-on. updateResult waits for the index-th
 * MANNUAL_UPDATE_ACTION broadcast, since results come from another thread.
 */
package com.bridera.support.cloud;

import android.app.Application;
import android.content.Intent;

import com.bridera.launcher.Waits;
import com.bridera.launcher.util.Md5Utils;
import com.bridera.stubs.cloud.StubCloudServer;
import com.bridera.support.locator.PrefsRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ToprangeProtocal.SoftUpdateReqInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudFacadeTest {

    private static final long DAY = 24 * 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private StubCloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudRun.startServer();
    }

    @After
    public void stopServer() {
        CloudRun.stopServer(server);
    }

    @Test
    public void screenOnAsksTheServerForTipsOnlyWhenStale() throws Exception {
        // Records a first start, which makes today the first-start day the next check relies on.
        CloudRun.firstStartRecorded();
        CloudCoreDao dao = PrefsRegistry.getInstance(CloudCoreDao.class);
        long now = System.currentTimeMillis();
        dao.putBoolean("KEY_LAST_VERIFY_SUCCESS", true);
        dao.putLong("KEY_LAST_VERIFY_TIME", now);
        // Last verify succeeded now, and the next verify is due an hour later.
        dao.putLong("KEY_NEXT_VERIFY_TIME", now + 3600 * 1000L);

        // Verified just now, but today is the first-start day: it asks.
        screenOn();
        Intent fetch = CloudRun.startedService("ACTION_FATCH_MAIN_TIPS");
        assertNotNull(fetch);
        // Running the started intent makes exactly one server call, to tipsmain/getMainTips.
        CloudRun.runCloudService(fetch);
        assertEquals(Arrays.asList("tipsmain/getMainTips"), server.calls());

        // Another day, verified and the next check an hour away: it does not ask.
        dao.putLong("FIRST_START_TIME", now - 2 * DAY);
        screenOn();
        assertNull(CloudRun.startedService("ACTION_FATCH_MAIN_TIPS"));

        // The next check is over a minute past: it asks again.
        dao.putLong("KEY_NEXT_VERIFY_TIME", now - 61 * 1000L);
        screenOn();
        assertNotNull(CloudRun.startedService("ACTION_FATCH_MAIN_TIPS"));
    }

    @Test
    public void manualUpdateCheckBringsTheNewVersionsUrl() throws Exception {
        server.setLatestVersion("md5-of-2.0", "http://127.0.0.1/launcher-2.0.apk", "Faster search", 6);

        CloudFacade.getInstance(app).fetchCloudTips();

        // Index 0 is the first result broadcast of this test.
        Intent result = updateResult(0);
        assertEquals(1, result.getIntExtra("RET", -1));
        assertEquals("http://127.0.0.1/launcher-2.0.apk", result.getStringExtra("url"));
        SoftUpdateReqInfo asked = server.lastRequest("softupdate/getSoftUpdateTips")
                .b("reqinfo", new SoftUpdateReqInfo());
        // The manual check sends notifyID 7 and, as its checksum, the MD5 of the installed APK
        // file.
        assertEquals(7, asked.notifyID);
        assertEquals(Md5Utils.getFileMd5(app.getApplicationInfo().sourceDir), asked.checksum);
    }

    @Test
    public void manualUpdateCheckTellsLatestVersionAndFailure() throws Exception {
        // The server's newest version is this very APK: no update.
        server.setLatestVersion(Md5Utils.getFileMd5(app.getApplicationInfo().sourceDir),
                "http://127.0.0.1/same.apk", "", 6);
        CloudFacade.getInstance(app).fetchCloudTips();
        Intent result = updateResult(0);
        assertEquals(2, result.getIntExtra("RET", -1));
        assertNull(result.getStringExtra("url"));

        // No server to reach: the check failed.
        server.stop();
        CloudFacade.getInstance(app).fetchCloudTips();
        // The earlier RET 2 result is index 0, so the failure, RET 3, is the second broadcast.
        assertEquals(3, updateResult(1).getIntExtra("RET", -1));
    }

    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling lets the receivers registered for screen-on run before the caller looks for a
        // started service.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the index-th MANNUAL_UPDATE_ACTION broadcast the app sends. */
    private Intent updateResult(final int index) throws Exception {
        final List<Intent> results = new ArrayList<Intent>();
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                results.clear();
                // A copy: the app sends its broadcasts from a background thread.
                for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                    if ("MANNUAL_UPDATE_ACTION".equals(intent.getAction())) {
                        results.add(intent);
                    }
                }
                // More than index results are needed so that results.get(index) exists.
                return results.size() > index;
            }
        });
        return results.get(index);
    }
}
