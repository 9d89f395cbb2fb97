/*
 * Runs the process service's AUTO_KILL intent on a fake phone and checks which packages it stops
 * and what it logs. Before each test the phone is reset and given several user apps, one system
 * app, a media-button receiver, a default input method, a recently used app and com.whatsapp. Only
 * com.example.game and com.example.notes are expected to be stopped. With root they are stopped
 * through the fake state's force_stopped file; with root denied they are stopped through the
 * ActivityManager. Either way, each run must add one kill-log row with entry 2, and startAutoKill
 * waits for that row.
 */
package com.bridera.launcher.biz.process;

import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.provider.Settings;

import com.bridera.launcher.TestPhone;
import com.bridera.launcher.Waits;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.process.ProcessCleaner;
import com.bridera.support.process.model.ProcessInfoParcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProcessServiceTest {

    /**
     * This is a shared log instance, so the tests compare row counts before and after a run
     * instead of assuming an empty log.
     */
    private final ProcessKillLogDB log = ProcessKillLogDB.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUpPhone() {
        // Resetting first means each test starts without the packages, settings and state files of
        // the previous one.
        TestPhone.reset();
        TestPhone.installApp("com.example.notes", false, true);
        TestPhone.installApp("com.example.game", false, true);
        TestPhone.installApp("com.example.music", false, true);
        TestPhone.installApp("com.example.keyboard", false, false);
        TestPhone.installApp("com.example.recent", false, true);
        TestPhone.installApp("com.whatsapp", false, true);          // list "D"
        TestPhone.installApp("com.example.system", true, true);
        // Naming music as the media-button receiver and keyboard as the default input method is
        // what keeps both of them out of the expected stopped list.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "media_button_receiver", "com.example.music/.MediaButtonReceiver");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.keyboard/.Ime");
        // Recorded as used one minute ago in the daily interval, with a count of 1.
        // com.example.recent is likewise expected to survive the auto-kill.
        TestPhone.used("com.example.recent", UsageStatsManager.INTERVAL_DAILY, System.currentTimeMillis() - 60000, 1);
    }

    @Test
    public void autoKillStopsUnsparedUserAppsThroughRootAndLogsOneRow() throws Exception {
        // The device state is re-read before the service runs, so the root state in
        // TestPhone.STATE is current. The second test writes its root file before this same call.
        DeviceStateMonitor.checkState();
        startAutoKill();

        File stopped = new File(TestPhone.STATE, "force_stopped");
        // The order in which packages are stopped is not fixed, so the file's lines are sorted
        // before they are compared.
        assertEquals(Arrays.asList("com.example.game", "com.example.notes"),
                Files.readAllLines(stopped.toPath()).stream().sorted().collect(java.util.stream.Collectors.toList()));
        KillLogEntity row = log.getLastLogEntity();
        assertEquals(2, row.killedProcessCount);
        // Entry 2 is the same kill entry that startAutoKill counts with geLogSize(2).
        assertEquals(2, row.killEntry);
    }

    @Test
    public void withoutRootTheActivityManagerStopsThem() throws Exception {
        // Writing "denied" to the root file makes the service take the non-root path, so no
        // force_stopped file may appear.
        Files.write(new File(TestPhone.STATE, "root").toPath(), "denied".getBytes());
        DeviceStateMonitor.checkState();
        startAutoKill();

        assertFalse(new File(TestPhone.STATE, "force_stopped").exists());
        android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // The shadow keeps only the last package passed to the ActivityManager. Either of the two
        // packages may come last, so both are accepted.
        String last = shadowOf(am).getBackgroundPackage();
        assertTrue(last.equals("com.example.game") || last.equals("com.example.notes"));
        assertEquals(2, log.getLastLogEntity().killedProcessCount);
    }

    @Test
    public void anEmptyCleanStillReportsItsFinish() {
        // The -1 sentinel tells "onFinished never ran" apart from "onFinished ran with 0 killed".
        final int[] finished = {-1};
        new ProcessCleaner(RuntimeEnvironment.getApplication(), new ProcessCleaner.CleanListener() {
            public void onProcessKilled(int progress, String pkg) {
            }

            public void onFinished(int totalKilled, long memoryReleased) {
                finished[0] = totalKilled;
            }
        }).killProcesses(new ArrayList<ProcessInfoParcel>());
        // The finish callback arrives only once queued main-looper work has run, so the looper is
        // idled before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(0, finished[0]);
    }

    private void startAutoKill() throws Exception {
        // Counts the entry-2 rows before the run. The service writes its row on its own schedule,
        // so the wait below lasts until that count grows.
        final int before = log.geLogSize(2);
        Intent intent = new Intent("AUTO_KILL").setClass(RuntimeEnvironment.getApplication(), ProcessService.class);
        // create() followed by handleIntent() runs the intent service's work for this intent on
        // the test thread.
        Robolectric.buildIntentService(ProcessService.class, intent).create().handleIntent();
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                return log.geLogSize(2) > before;
            }
        });
    }
}
