package com.bridera.support.cloud;

import android.app.Application;
import android.content.Intent;

import com.bridera.launcher.Waits;
import com.bridera.stubs.cloud.StubCloudServer;
import com.bridera.support.cloud.core.CloudService;
import com.bridera.support.cloud.session.WupRequestSender;
import com.bridera.support.locator.PrefsRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the cloud tests share: the stand-in server as the app's cloud, and playing the host. */
public final class CloudRun {

    /** Starts the stand-in server and points the app's setting at it. */
    public static StubCloudServer startServer() throws Exception {
        StubCloudServer server = StubCloudServer.start();
        System.setProperty(WupRequestSender.SERVER_URL_PROPERTY, server.url());
        return server;
    }

    public static void stopServer(StubCloudServer server) {
        server.stop();
        System.clearProperty(WupRequestSender.SERVER_URL_PROPERTY);
    }

    /** Waits for the app's init thread to record the first start. */
    public static void firstStartRecorded() throws Exception {
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                return PrefsRegistry.getInstance(CloudCoreDao.class).getLong("FIRST_START_TIME", 0) != 0;
            }
        });
    }

    /** Lets the main looper's clock run on (delayed messages). */
    public static void idleFor(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** The next service start the app asked for with this action, or null. */
    public static Intent startedService(String action) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts CloudService with the intent the app sent, as the host does. */
    public static void runCloudService(Intent intent) {
        Robolectric.buildIntentService(CloudService.class, intent).create().handleIntent();
    }
}
