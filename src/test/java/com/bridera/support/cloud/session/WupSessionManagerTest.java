package com.bridera.support.cloud.session;

import com.bridera.stubs.cloud.StubCloudServer;
import com.bridera.support.cloud.CloudCoreDao;
import com.bridera.support.cloud.CloudRun;
import com.bridera.support.cloud.core.TipsProcessor;
import com.bridera.support.locator.PrefsRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import ToprangeProtocal.DeviceInfo;
import ToprangeProtocal.GUIDInfo;
import ToprangeProtocal.ServerCmdInfo;
import ToprangeProtocal.UserInfo;

import static com.bridera.stubs.cloud.StubCloudServer.cmd;
import static com.bridera.stubs.cloud.StubCloudServer.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WupSessionManagerTest {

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
    public void guidAndDirectVerifyGiveWhatTheServerAnswered() throws Exception {
        WupSessionManager session = WupSessionManager.getInstance();
        AtomicReference<GUIDInfo> guid = new AtomicReference<GUIDInfo>();
        // A return of 0 marks success, and the answer is written into the passed reference.
        assertEquals(0, session.fetchGuid(new DeviceInfo(), guid));
        assertEquals("guid-1", guid.get().guid);

        // Later requests carry the guid; a main-tips answer verifies directly.
        server.setMainTips("direct-3", 600, tip("act", 1, 0, cmd(24, 1, null)));
        AtomicReference<ServerCmdInfo> cmdInfo = new AtomicReference<ServerCmdInfo>();
        // The tips answer is set on the server before the fetch, so the command comes back in
        // cmdInfo.
        assertEquals(0, session.fetchMainTips(cmdInfo));
        // Decoding the last request's userinfo shows that the guid from the first answer was sent.
        assertEquals("guid-1", server.lastRequest("tipsmain/getMainTips").b("userinfo", new UserInfo()).guid);

        long before = System.currentTimeMillis();
        TipsProcessor.verifyDirect(cmdInfo.get());
        CloudCoreDao dao = PrefsRegistry.getInstance(CloudCoreDao.class);
        assertTrue(dao.getBoolean("KEY_LAST_VERIFY_SUCCESS", false));
        // The server's 600 s gives a next check at least 600,000 ms after the verify.
        assertTrue(dao.getLong("KEY_NEXT_VERIFY_TIME", 0) >= before + 600 * 1000L);
        // A single tip whose first command is 24 sets flag 0x10 on the business intent.
        assertEquals(0x10, CloudRun.startedService("ACTION_BIZ_EXEC_TIPS").getIntExtra("data", -1));
    }
}
