package com.bridera.support.cloud.stats;

import com.bridera.launcher.Waits;
import com.bridera.stubs.cloud.StubCloudServer;
import com.bridera.support.cloud.CloudBizProcessor;
import com.bridera.support.cloud.CloudCoreDao;
import com.bridera.support.cloud.CloudRun;
import com.bridera.support.locator.PrefsRegistry;
import com.tencent.beacon.f.a;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import ToprangeProtocal.ChannelInfo;
import ToprangeProtocal.SUI;
import ToprangeProtocal.SUIKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatsReportTest {

    private final CloudCoreDao dao = PrefsRegistry.getInstance(CloudCoreDao.class);
    private StubCloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudRun.startServer();
        // The stats store outlives a test run's app; start from an empty one.
        StatsManager.getInstance().clearActions(1);
        StatsManager.getInstance().clearSwitches(1);
    }

    @After
    public void stopServer() {
        CloudRun.stopServer(server);
    }

    @Test
    public void reportCallsAreKeptAndMirroredToBeacon() {
        // Starts from an empty event list, so the positions checked below count only this test's
        // events.
        a.clearEvents();
        StatsManager.reportAction(398108);
        StatsManager.reportActionWithExtra(398070, "5");
        StatsManager.reportSwitch(398053);

        StatsManager stats = StatsManager.getInstance();
        // One reportAction leaves desc "1" on the kept entry, and the extra given to
        // reportActionWithExtra is kept as paramvalues.
        assertEquals("1", find(stats.collectActions(1), 398108).desc);
        assertEquals("5", find(stats.collectActions(1), 398070).paramvalues);
        assertNotNull(find(stats.collectSwitches(1), 398053));
        List<a.Event> events = new java.util.ArrayList<>(a.getEvents());
        // The app's start-up thread may add its own "Country-IP" event at any time.
        events.removeIf(e -> e.name.equals("Country-IP"));
        // After the filter, the first two remaining events are checked by position.
        assertEquals("Frozen_False", events.get(0).name);
        assertEquals(StatEntry.idToName(398070), events.get(1).name);
        assertEquals("5", events.get(1).params.get("extra"));

        // A switch marked as changed drops its old value, and the change is flagged for upload.
        dao.putBoolean("HAS_SWITCH_DATA_CHANGED", false);
        StatsManager.markSwitchChanged(398053);
        assertNull(find(stats.collectSwitches(1), 398053));
        assertTrue(dao.getBoolean("HAS_SWITCH_DATA_CHANGED", false));
    }

    @Test
    public void reportSendsTheKeptStatsAndRegistersTheChannelOnce() throws Exception {
        // The upload needs the app's init thread to have recorded the first start.
        CloudRun.firstStartRecorded();
        StatsManager.reportAction(398054);
        StatsManager.reportActionWithExtra(398070, "3");

        report();
        List<SUI> sent = server.usage();
        assertEquals("1", find(sent, 398054).desc);
        assertEquals("3", find(sent, 398070).paramvalues);
        // The upload also holds id 398005, which this test does not report itself.
        assertNotNull(find(sent, 398005));
        SUIKey key = server.usageKeys().get(0);
        // Each upload is keyed by channel and package name, and the first key is checked here.
        assertEquals("100001", key.channel);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), key.pkgname);
        ChannelInfo channel = server.channels().get(0);
        assertEquals("100001", channel.id);
        assertEquals("launcher", channel.product);
        // Sent stats are cleared.
        assertNull(find(StatsManager.getInstance().collectActions(1), 398054));

        // The next report sends only what is new and does not register the channel again.
        StatsManager.reportAction(398055);
        report();
        // The server's list grows across uploads, so the entries past the first upload's count are
        // those of the second.
        List<SUI> next = server.usage().subList(sent.size(), server.usage().size());
        assertNotNull(find(next, 398055));
        assertNull(find(next, 398054));
        // There is still one channel, so the second report did not register it again.
        assertEquals(1, server.channels().size());
    }

    @Test
    public void aReportWhileOneUploadsIsSkippedAndMultiValuesGoOnce() throws Exception {
        CloudRun.firstStartRecorded();
        // Multi-value stats as the store keeps them, "v|v" under the id, in the manager's own
        // context (the singleton outlives a test's app).
        java.lang.reflect.Field context = StatsManager.class.getDeclaredField("context");
        // The field is private, and reflection reaches the manager's own context because the
        // singleton was created under an earlier app.
        context.setAccessible(true);
        ((android.content.Context) context.get(StatsManager.getInstance()))
                .getSharedPreferences("mulDataStats", 0).edit().putString("398062", "3|15").commit();

        // The second call comes while the first upload thread is still running and is skipped, so
        // the server sees one usage key.
        DataReporter.getInstance().report(false);
        DataReporter.getInstance().report(false);
        joinUploads();
        assertEquals(1, server.usageKeys().size());
        List<SUI> sent = new java.util.ArrayList<>(server.usage());
        // The stored "3|15" goes up as the integer list [3, 15].
        assertEquals(java.util.Arrays.asList(3, 15), find(sent, 398062).ivalues);
        // Removing the one match and then finding no other proves that the multi-value stat was
        // sent once.
        sent.remove(find(sent, 398062));
        assertNull(find(sent, 398062));
    }

    /** Event 101 as CloudService raises it, then the upload it leads to. */
    private void report() throws Exception {
        final int before = server.usageKeys().size();
        // Zeroed so the wait below can tell when this upload has stamped its time.
        dao.putLong("REPORT_USAGE_INFO_TIME", 0);
        // Raises event 101 as CloudService does, then idleFor runs the main looper's delayed
        // messages for 10 s.
        CloudBizProcessor.getInstance().handleEvent(101);
        CloudRun.idleFor(10);
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once the server has a new usage key and the report time is set.
                return server.usageKeys().size() > before && dao.getLong("REPORT_USAGE_INFO_TIME", 0) != 0;
            }
        });
        // The upload counts as busy until its thread ends.
        joinUploads();
    }

    private static void joinUploads() throws InterruptedException {
        // Joins each live thread named Thread-ReportInfo, and returns at once when none is
        // running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Thread-ReportInfo")) {
                thread.join();
            }
        }
    }

    /**
     * Returns the first SUI with the given id, or null when none matches.
     */
    private static SUI find(List<SUI> suis, int id) {
        for (SUI sui : suis) {
            if (sui.id == id) {
                return sui;
            }
        }
        return null;
    }
}
