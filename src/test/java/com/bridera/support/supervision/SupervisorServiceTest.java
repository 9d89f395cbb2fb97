/*
 * Exercises SupervisorService and its detectors by first starting the service from the intent the
 * app queued. Each test then drives broadcasts, looper time, real time, state files under
 * TestPhone.STATE and accessibility events. Results are read from two places: the commands
 * recorded in su.log, and the FPSDetector and JankDetector log lines. Memory figures come from the
 * shadowed activity manager, and not-responding processes come from PhoneActivityManager, whose
 * static list each test resets. Each test ends by destroying the services, resetting the phone and
 * re-reading its state.
 */
package com.bridera.support.supervision;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.view.accessibility.AccessibilityEvent;

import com.bridera.acsdk.accessibility.AcsService;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.Waits;
import com.bridera.support.device.DeviceStateMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs PhoneActivityManager in place of the stock shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SupervisorServiceTest.PhoneActivityManager.class)
public class SupervisorServiceTest {

    private static final String START = "com.bridera.support.supervision.ACTION_START_SUPERVISION";
    private static final String STOP = "com.bridera.support.supervision.ACTION_STOP_SUPERVISION";

    /** The phone's activity manager, which also reports the processes that are not responding. */
    @Implements(ActivityManager.class)
    public static class PhoneActivityManager extends ShadowActivityManager {
        /**
         * Static, so the test can set it and any activity manager instance reads it; it stays null
         * until a test sets it.
         */
        static List<ActivityManager.ProcessErrorStateInfo> errors;

        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            return errors;
        }
    }

    /**
     * Kept so that tearDown can destroy whatever was started.
     */
    private ServiceController<SupervisorService> supervisor;
    private ServiceController<AcsService> acs;

    @Before
    public void setUpPhone() {
        TestPhone.reset();
        PhoneActivityManager.errors = null;
        // Every test starts with 2000 of 4000 bytes free, half the memory, unless it sets its own
        // figures.
        memory(2000, 4000);
    }

    @After
    public void tearDown() {
        // The accessibility service is destroyed first, then the supervisor, and the phone state
        // is read again after the reset.
        if (acs != null) acs.destroy();
        if (supervisor != null) supervisor.destroy();
        TestPhone.reset();
        DeviceStateMonitor.checkState();
    }

    @Test
    public void startSamplesTheCpuAndStopEndsTheSampling() throws Exception {
        // Reads the phone's state before the start; without noRoot, the default state files apply.
        DeviceStateMonitor.checkState();
        start();
        // Starting reads /proc/stat twice.
        assertEquals(2, procStatReads());

        supervisor.withIntent(new Intent(STOP)).startCommand(0, 2);
        // Two hours of looper time after the stop bring no further reads.
        ShadowLooper.idleMainLooper(2, TimeUnit.HOURS);
        assertEquals(2, procStatReads());
        assertTrue(logged("FPSDetector", "stop[false]"));
    }

    @Test
    public void aCpuSpikeIsRecordedWithTheBusiestProcesses() throws Exception {
        DeviceStateMonitor.checkState();
        start();
        // Spins every core for 1.5 s of real time, then 5 s of looper time lets the detector
        // finish its sample.
        busyCpu(1500);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // "cpu exp " is eight characters, so the rest is the usage: "cpu exp 87" gives 87, which
        // must be over 55 and at most 100.
        int usage = Integer.parseInt(message("JankDetector", "cpu exp ").substring(8));
        assertTrue("usage " + usage, usage > 55 && usage <= 100);
        assertTrue(message("JankDetector", "cpuTop:").contains("surfaceflinger"));
        assertTrue(logged("JankDetector", "check cpu next time :"));
    }

    @Test
    public void fpsIsReadFromSurfaceFlingerUntilTheScreenGoesOff() throws Exception {
        // The state file sets the fps that SurfaceFlinger reports to 30.
        Files.write(new File(TestPhone.STATE, "fps").toPath(), "30".getBytes());
        DeviceStateMonitor.checkState();
        start();
        Waits.until(() -> logged("FPSDetector", "FPS :30 "));

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Waits.until(() -> logged("FPSDetector", "stop[false]"));
        // Two latency read counts taken 1.5 s apart must match, which shows polling ended with the
        // screen off.
        Thread.sleep(1500);
        int reads = latencyReads();
        Thread.sleep(1500);
        assertEquals(reads, latencyReads());
    }

    @Test
    public void fpsCountsTheSurfaceViewFramesPastOneNotShownYet() throws Exception {
        Files.write(new File(TestPhone.STATE, "fps").toPath(), "30".getBytes());
        // An empty pending-frames file still yields an fps of 30.
        Files.write(new File(TestPhone.STATE, "fps_pending").toPath(), new byte[0]);
        DeviceStateMonitor.checkState();
        start();
        Waits.until(() -> logged("FPSDetector", "FPS :30 "));
    }

    @Test
    public void aStopAndStartLeaveOneFpsThread() throws Exception {
        DeviceStateMonitor.checkState();
        start();
        Waits.until(() -> logged("FPSDetector", "FPS :"));
        // A stop and a start come back to back, each with its own start id.
        supervisor.withIntent(new Intent(STOP)).startCommand(0, 2);
        supervisor.withIntent(new Intent(START)).startCommand(0, 3);
        ShadowLooper.idleMainLooper();
        Thread.sleep(3000);   // the old thread wakes and checks
        // Counts live threads with pollFps on their stack, and exactly one may remain.
        assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getMethodName().equals("pollFps"))).count());
    }

    @Test
    public void aSecondStartDuringACpuSampleKeepsOneSampling() throws Exception {
        noRoot();
        start();
        // A second start before the first sample ends must not begin another sample, so only one
        // end message is handled.
        supervisor.withIntent(new Intent(START)).startCommand(0, 2);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, count("JankDetector", "handle incoming message:MSG_CHECK_CPU_END"));
    }

    @Test
    public void aScreenOnDeliveredAsTheServiceRegistersReachesTheDetector() throws Exception {
        noRoot();
        // The broadcast is sticky, so the screen-on is delivered as soon as the service registers
        // its receiver.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        start();
        assertEquals(1, count("JankDetector", "handle incoming message:MSG_SCREEN_ON"));
    }

    @Test
    public void anrsAndRestartsFromTheBroadcastsLowerTheScore() throws Exception {
        noRoot();
        memory(300, 4000);   // 7 % free would cost x0.6, but restarts take its place
        start();
        ActivityManager.ProcessErrorStateInfo anr = new ActivityManager.ProcessErrorStateInfo();
        anr.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
        anr.processName = "com.example.game";
        anr.pid = 4242;
        // The ANR broadcast makes the detector read this not-responding process.
        PhoneActivityManager.errors = Collections.singletonList(anr);
        broadcast(new Intent("android.intent.action.ANR"));
        for (int i = 0; i < 6; i++) {
            broadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.parse("package:com.example.game")));
            // Six restarts of game are sent, 2 ms of real time apart.
            Thread.sleep(2);
        }
        // Waits until all six restarts have reached the detector.
        Waits.until(() -> count("JankDetector", "handle incoming message:MSG_RESTART") == 6);
        assertTrue(logged("JankDetector", "ANR process:com.example.game, 4242"));

        // One hour of looper time runs the hourly score.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        // one ANR x0.8, six restarts x0.9: 3.6
        assertTrue(logged("JankDetector", " smooth score = 4"));
    }

    @Test
    public void theHourlyScoreCountsLowFreeMemory() throws Exception {
        noRoot();
        memory(300, 4000);
        start();
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        // 300 of 4000 is 7.5 per cent free, which is logged as 7, giving a score of 3.0.
        assertTrue(logged("JankDetector", " freeMemoryRate = 7 score = 3.0"));
        assertTrue(logged("JankDetector", " smooth score = 3"));
    }

    @Test
    public void aNewTopActivityReachesTheDetectorThroughTheAccessibilityService() throws Exception {
        DeviceStateMonitor.checkState();
        start();
        // On screen-on, the app asks for its accessibility service to be enabled, and the test
        // waits until the settings file lists it.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        String service = "com.bridera.launcher/com.bridera.acsdk.accessibility.AcsService";
        Waits.until(() -> new File(TestPhone.STATE, "settings_secure").exists()
                && Files.readAllLines(new File(TestPhone.STATE, "settings_secure").toPath())
                        .contains("enabled_accessibility_services=" + service));

        // The system connects the service it was told to run; the next screen-on listens to it.
        acs = Robolectric.buildService(AcsService.class).create();
        ReflectionHelpers.callInstanceMethod(acs.get(), "onServiceConnected");
        // The screen goes off and then on, so the second screen-on is handled with the service
        // connected; the wait covers both.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Waits.until(() -> count("JankDetector", "handle incoming message:MSG_SCREEN_ON") == 2);

        // Two window changes yield one stack-changed message.
        window(acs.get(), "com.example.notes", "com.example.notes.NoteActivity");
        window(acs.get(), "com.example.game", "com.example.game.GameActivity");
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("JankDetector", "handle incoming message:MSG_STACK_CHANGED"));
    }

    @Test
    public void eachNewTopActivityMovesTheHourlyFpsCheck() throws Exception {
        noRoot();
        start();
        // The service is connected before the screen-on here, so one screen-on is enough.
        acs = Robolectric.buildService(AcsService.class).create();
        ReflectionHelpers.callInstanceMethod(acs.get(), "onServiceConnected");
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        for (String pkg : new String[] {"com.example.notes", "com.example.game", "com.example.notes"}) {
            window(acs.get(), pkg, pkg + ".Main");
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        // the start's check, one 3 s after each of the two changes and one an hour after the last
        assertEquals(4, count("JankDetector", "handle incoming message:MSG_CHCEK_FPS"));
    }

    static void window(AccessibilityService service, String pkg, String activity) {
        // Builds a window-state change for the given package and class, then hands it straight to
        // the service's event callback.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(activity);
        service.onAccessibilityEvent(event);
    }

    /** Starts the service by the intent that the app's start sent. */
    private void start() {
        // Skips started services until it reaches one for SupervisorService, so the app's start
        // must have queued one.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!SupervisorService.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals(START, intent.getAction());
        // Uses start id 1; later starts in these tests use 2 and 3.
        supervisor = Robolectric.buildService(SupervisorService.class, intent).create().startCommand(0, 1);
        // Runs whatever the start posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private void broadcast(Intent intent) throws Exception {
        // Counts the JankDetector lines before sending, then waits for a new one, so the call
        // returns only after the detector has logged something.
        final int handled = ShadowLog.getLogsForTag("JankDetector").size();
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Waits.until(() -> ShadowLog.getLogsForTag("JankDetector").size() > handled);
    }

    private static void noRoot() throws Exception {
        TestPhone.STATE.mkdirs();
        // Writing "absent" to the root file and re-reading the state sets the phone up without
        // root.
        Files.write(new File(TestPhone.STATE, "root").toPath(), "absent".getBytes());
        DeviceStateMonitor.checkState();
    }

    private static void memory(long avail, long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = avail;
        info.totalMem = total;
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        // The shadowed activity manager then reports these figures.
        shadowOf(am).setMemoryInfo(info);
    }

    /** Keeps every core busy for the given real time. */
    private static void busyCpu(long millis) throws InterruptedException {
        // A shared deadline, so every thread stops at the same real time.
        final long end = System.currentTimeMillis() + millis;
        List<Thread> threads = new ArrayList<>();
        // Starts one spinning thread per available processor.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            Thread t = new Thread(() -> {
                long x = 0;
                while (System.currentTimeMillis() < end) x++;
            });
            t.start();
            threads.add(t);
        }
        // Returns once all threads are past the deadline.
        for (Thread t : threads) t.join();
    }

    private static long procStatReads() throws Exception {
        // Counts the su.log lines that read exactly cat /proc/stat.
        return Files.readAllLines(new File(TestPhone.STATE, "su.log").toPath()).stream()
                .filter("cat /proc/stat"::equals).count();
    }

    private static int latencyReads() throws Exception {
        // Counts the latency dumps in su.log, whatever layer each one names.
        return (int) Files.readAllLines(new File(TestPhone.STATE, "su.log").toPath()).stream()
                .filter(l -> l.startsWith("dumpsys SurfaceFlinger --latency ")).count();
    }

    static boolean logged(String tag, String start) {
        return count(tag, start) > 0;
    }

    static int count(String tag, String start) {
        // Matches log messages for the tag by prefix.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    private static String message(String tag, String start) {
        // Throws AssertionError when no message has the prefix.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start))
                .findFirst().orElseThrow(AssertionError::new).msg;
    }
}
