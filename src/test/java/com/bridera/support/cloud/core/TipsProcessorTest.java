package com.bridera.support.cloud.core;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bridera.stubs.cloud.StubCloudServer;
import com.bridera.support.cloud.CloudCoreDao;
import com.bridera.support.cloud.CloudRun;
import com.bridera.support.locator.PrefsRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import ToprangeProtocal.MainTipsReqInfo;

import static com.bridera.stubs.cloud.StubCloudServer.cmd;
import static com.bridera.stubs.cloud.StubCloudServer.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsProcessorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CloudCoreDao dao = PrefsRegistry.getInstance(CloudCoreDao.class);
    private StubCloudServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server, and its address is set as the app's server property
        // before any fetch runs.
        server = CloudRun.startServer();
    }

    @After
    public void stopServer() {
        CloudRun.stopServer(server);
    }

    @Test
    public void mainTipsFromTheServerSetVerifyFlagsAlarmAndBusinessFlags() throws Exception {
        // A soft-update tip (first command 22) and an activity tip (20).
        server.setMainTips("main-7", 7200, tip("su", 1, 0, cmd(22, 1, null)), tip("act", 1, 0, cmd(20, 2, null)));
        long before = System.currentTimeMillis();

        CloudRun.runCloudService(fetchIntent());

        assertTrue(dao.getBoolean("KEY_LAST_VERIFY_SUCCESS", false));
        assertTrue(dao.getLong("KEY_LAST_VERIFY_TIME", 0) >= before);
        long next = dao.getLong("KEY_NEXT_VERIFY_TIME", 0);
        // The server's 7200 s interval becomes 7,200,000 ms, so the next check must fall between
        // that much after the start and that much after now.
        assertTrue(next >= before + 7200 * 1000L && next <= System.currentTimeMillis() + 7200 * 1000L);
        // One request has been counted toward the daily quota.
        assertEquals(1, dao.getInt("REQUEST_TIMES", 0));
        Intent biz = CloudRun.startedService("ACTION_BIZ_EXEC_TIPS");
        // The two tips together set flags 0x1 and 0x4, so the business intent carries 5.
        assertEquals(0x1 | 0x4, biz.getIntExtra("data", -1));

        // The next-check alarm brings the fetch back through TipsReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm is due at exactly the next-check time saved above.
        assertEquals(next, alarm.getTriggerAtMs());
        // Firing the alarm's PendingIntent and then idling the looper lets the receiver queue a
        // new fetch intent.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Intent again = CloudRun.startedService("ACTION_FATCH_MAIN_TIPS");
        assertNotNull(again);

        // The tips id is kept: the next request names it, the server has nothing new for it and
        // no business tips are passed on.
        CloudRun.runCloudService(again);
        // The request body is decoded from its reqinfo field to read the tips id it names.
        assertEquals("main-7", server.lastRequest("tipsmain/getMainTips")
                .b("reqinfo", new MainTipsReqInfo()).lasttipsid);
        // With no new tips, the business intent still goes out, but with no flags set.
        assertEquals(0, CloudRun.startedService("ACTION_BIZ_EXEC_TIPS").getIntExtra("data", -1));
    }

    @Test
    public void noRequestPastTheDailyQuotaAndAFailedOneIsRecorded() throws Exception {
        // A request stamped now with a count of 201 puts today's count past the quota, so the
        // fetch must not reach the server.
        dao.putLong("LAST_REQUEST_TIME", System.currentTimeMillis());
        dao.putInt("REQUEST_TIMES", 201);
        CloudRun.runCloudService(fetchIntent());
        assertTrue(server.calls().isEmpty());

        // Under the quota with the server gone: the failure is kept, so the next check asks again.
        dao.putInt("REQUEST_TIMES", 0);
        // Set to true first, so only the failed request can turn it false.
        dao.putBoolean("KEY_LAST_VERIFY_SUCCESS", true);
        // Stopping the server makes the next request fail.
        server.stop();
        CloudRun.runCloudService(fetchIntent());
        assertFalse(dao.getBoolean("KEY_LAST_VERIFY_SUCCESS", true));
    }

    private Intent fetchIntent() {
        // This is the same action the alarm path produces, addressed to CloudService.
        return new Intent(app, CloudService.class).setAction("ACTION_FATCH_MAIN_TIPS");
    }
}
