/*
 * Builds apps, usage records, running processes and a home activity on TestPhone, then checks what
 * RunningProcessManager reports. The checks cover recent and most-launched components, the top
 * component, launcher packages, the stored package set, the special process list and
 * SafePackageManager lookups. The manager is a singleton, fetched once per test instance.
 */
package com.bridera.support.process;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.bridera.launcher.TestPhone;
import com.bridera.support.process.model.ProcessInfoParcel;
import com.bridera.support.locator.PrefsRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunningProcessManagerTest {

    private final RunningProcessManager manager = RunningProcessManager.getInstance();

    @Test
    public void recentForegroundAndMostLaunchedApps() {
        long now = System.currentTimeMillis();
        ComponentName notes = TestPhone.installApp("com.example.notes", false, true);
        ComponentName game = TestPhone.installApp("com.example.game", false, true);
        ComponentName mail = TestPhone.installApp("com.example.mail", false, true);
        TestPhone.installApp("com.example.system", true, true);
        TestPhone.used("com.example.notes", UsageStatsManager.INTERVAL_DAILY, now - 30000, 0);
        TestPhone.used("com.example.game", UsageStatsManager.INTERVAL_DAILY, now - 10000, 0);
        TestPhone.used("com.example.system", UsageStatsManager.INTERVAL_DAILY, now - 5000, 0);
        TestPhone.used("com.example.mail", UsageStatsManager.INTERVAL_DAILY, now - 20000, 0);

        // Daily last-use times order the list newest first: game at now-10000, mail at -20000,
        // notes at -30000. com.example.system was used most recently, at -5000, yet is left out
        // when the flag is false.
        assertEquals(Arrays.asList(game, mail, notes), manager.getRecentComponents(3, false));
        // With the flag true, the single top component is com.example.system, the latest used.
        assertEquals(new ComponentName("com.example.system", "com.example.system.Main"), manager.getTopComponent(1, true));

        // Yearly launch counts of 40, 12 and 3 put game and mail first when two components are
        // asked for.
        TestPhone.used("com.example.notes", UsageStatsManager.INTERVAL_YEARLY, now - 60000, 3);
        TestPhone.used("com.example.game", UsageStatsManager.INTERVAL_YEARLY, now - 60000, 40);
        TestPhone.used("com.example.mail", UsageStatsManager.INTERVAL_YEARLY, now - 60000, 12);
        assertEquals(Arrays.asList(game, mail), manager.getUsageStatsComponents(2, false));
    }

    @Test
    public void homePackagesAndStoredPackageSet() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        TestPhone.installApp("com.example.home", false, false);
        // An activity with the MAIN action plus the HOME and DEFAULT categories is what makes
        // com.example.home count as a launcher package.
        TestPhone.packages().addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        TestPhone.packages().addIntentFilterForActivity(home, filter);
        assertTrue(manager.getLauncherPackageNames().contains("com.example.home"));

        // Two packages are saved and one is removed, so the stored set keeps only game.
        manager.savePackageList("com.example.notes");
        manager.savePackageList("com.example.game");
        manager.removePackageList("com.example.notes");
        // The set is read back from ProcessDao under PREFERENCE_PACKAGE_LIST.
        Set<String> stored = PrefsRegistry.getInstance(ProcessDao.class).getStringSet("PREFERENCE_PACKAGE_LIST", null);
        assertTrue(stored.contains("com.example.game"));
        assertFalse(stored.contains("com.example.notes"));
    }

    @Test
    public void specialProcessListCarriesThePidOfEachRunningPackage() {
        TestPhone.installApp("com.example.notes", false, true);
        TestPhone.installApp("com.example.game", false, true);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService("activity");
        // Only notes is running, with pid 4321.
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(
                "com.example.notes", 4321, new String[]{"com.example.notes"})));

        // Memory is read by pid, so a running package's record needs its pid.
        List<ProcessInfoParcel> list = manager.getSpecialProcessList(256, null);
        // Both installed apps are in the list, and other entries may be there too.
        assertTrue(list.size() >= 2);
        for (ProcessInfoParcel parcel : list) {
            // The running notes record carries its pid, and every other record has pid 0.
            assertEquals(parcel.info.packageName.equals("com.example.notes") ? 4321 : 0, parcel.info.pid);
        }
    }

    @Test
    public void safePackageManagerAnswersForInstalledAndMissingPackages() throws Exception {
        TestPhone.installApp("com.example.notes", false, true);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals("com.example.notes", SafePackageManager.getPackageInfo(pm, "com.example.notes", 0).packageName);
        // A missing package may come back as null or as a NameNotFoundException naming the
        // package, and the test accepts either.
        try {
            assertNull(SafePackageManager.getPackageInfo(pm, "com.example.missing", 0));
        } catch (PackageManager.NameNotFoundException expected) {
            assertEquals("com.example.missing", expected.getMessage());
        }
    }
}
