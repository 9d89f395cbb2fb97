/*
 * Runs CloudBizProcessor against the StubCloudServer from CloudRun.startServer, which is stopped
 * after each test. It checks which endpoints are called, the notifyID sent, the
 * MANNUAL_UPDATE_ACTION broadcasts, and what lands in prefs. CloudRun runs the service with an
 * intent, and idleFor advances time so queued fetches and the later usage report go out.
 * Waits.until polls for results that arrive on background threads.
 */
package com.bridera.support.cloud;

import android.app.Application;
import android.content.Intent;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Waits;
import com.bridera.stubs.cloud.StubCloudServer;
import com.bridera.support.cloud.core.CloudService;
import com.bridera.support.locator.PrefsRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ToprangeProtocal.ActivityReqInfo;
import ToprangeProtocal.CloudInfo;
import ToprangeProtocal.SoftUpdateInfo;
import ToprangeProtocal.SoftUpdateReqInfo;

import static com.bridera.stubs.cloud.StubCloudServer.cmd;
import static com.bridera.stubs.cloud.StubCloudServer.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudBizProcessorTest {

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
    public void businessFlagsFetchTheirTipsThenTheStatsAreReported() throws Exception {
        server.setLatestVersion("md5-of-2.0", "http://127.0.0.1/launcher-2.0.apk", "", 6);
        // The flag TipsProcessor passes on for a soft-update and an activity tip.
        CloudRun.runCloudService(new Intent(app, CloudService.class)
                .setAction("ACTION_BIZ_EXEC_TIPS").putExtra("data", 0x1 | 0x4));

        CloudRun.idleFor(5);
        waitForCall("cmdactivity/getActivityTips");
        // This path sends notifyID 4 for soft update and 11 for activity tips, where the manual
        // check in CloudFacadeTest sends 7.
        assertEquals(4, server.lastRequest("softupdate/getSoftUpdateTips")
                .b("reqinfo", new SoftUpdateReqInfo()).notifyID);
        assertEquals(11, server.lastRequest("cmdactivity/getActivityTips")
                .b("reqinfo", new ActivityReqInfo()).notifyID);
        // After the first 5 s the fetches are done but the usage report is not, so the report only
        // goes out after a further wait.
        assertFalse(server.calls().contains("report/reportSoftUsageInfo"));

        CloudRun.idleFor(5);
        waitForCall("report/reportSoftUsageInfo");
        // The report is done once REPORT_USAGE_INFO_TIME is stored as non-zero in CloudCoreDao.
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                return PrefsRegistry.getInstance(CloudCoreDao.class).getLong("REPORT_USAGE_INFO_TIME", 0) != 0;
            }
        });
    }

    @Test
    public void cloudInstrStoresTheUpdateAndBroadcastsEachInstruction() throws Exception {
        server.setLatestVersion("md5-of-2.0", "http://127.0.0.1/launcher-2.0.apk", "Faster search", 6);
        SoftUpdateInfo promo = new SoftUpdateInfo();
        promo.url = "http://127.0.0.1/promo.apk";
        server.addActivityTips(app.getPackageName(), tip("act-9", 1, 0, cmd(200, 3, promo)));

        // 0x1 | 0x10 = 17 asks for the soft-update and the instruction kinds.
        CloudBizProcessor.getInstance().fetchCloudInstr(0x1 | 0x10);

        final List<Intent> results = new ArrayList<Intent>();
        // Each poll rebuilds the list from a copy of the broadcasts and waits for exactly two
        // MANNUAL_UPDATE_ACTION intents, one per instruction.
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                results.clear();
                for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                    if ("MANNUAL_UPDATE_ACTION".equals(intent.getAction())) {
                        results.add(intent);
                    }
                }
                return results.size() == 2;
            }
        });
        for (Intent result : results) {
            // Both report RET 1 without a url, so neither carries the promo's url.
            assertEquals(1, result.getIntExtra("RET", -1));
            assertNull(result.getStringExtra("url"));
        }
        // Only the soft-update tip (type 6) is kept as the update.
        LauncherCommonPrefs prefs = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
        // The stored url and description are those of the type-6 version, not the promo's.
        assertTrue(prefs.getBoolean("KEY_HAS_UPDATE", false));
        assertEquals("http://127.0.0.1/launcher-2.0.apk", prefs.getString("KEY_UPDATE_URL", null));
        assertEquals("Faster search", prefs.getString("KEY_UPDATE_FEATURE_DES", null));
    }

    @Test
    public void aFetchEventWithNoFlagFetchesEveryKindAndTakesATipWithoutItsTipsBlock() throws Exception {
        // The tips block is optional (GenericTipsItem): this activity tip has only its command.
        SoftUpdateInfo promo = new SoftUpdateInfo();
        promo.url = "http://127.0.0.1/promo.apk";
        CloudInfo bare = tip("act-5", 1, 0, cmd(200, 2, promo));
        // Removing the tips block leaves only the command, which the processor must still take and
        // broadcast for.
        bare.tips = null;
        server.addActivityTips(app.getPackageName(), bare);

        // Event 102 carries no flag. The soft-update call below, with only an activity tip set up,
        // shows that every kind is fetched.
        CloudBizProcessor.getInstance().handleEvent(102);
        CloudRun.idleFor(5);
        waitForCall("softupdate/getSoftUpdateTips");
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                    if ("MANNUAL_UPDATE_ACTION".equals(intent.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Polls until the server has seen the given endpoint path among its calls.
     */
    private void waitForCall(final String call) throws Exception {
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                return server.calls().contains(call);
            }
        });
    }
}
