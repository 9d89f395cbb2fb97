package com.bridera.launcher.Frozen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.receiver.LauncherCommonReceiver;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.system.SystemAppControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the freeze tests run on: the stand-in shell's state (root, disabled packages) and
 * user apps with a launcher activity each.
 */
public class Phone {

    /** Root is granted ("granted"), refused ("denied") or missing ("absent"); nothing is frozen. */
    public static void reset(String root) throws Exception {
        File dir = new File(System.getenv("STUB_STATE_DIR"));
        dir.mkdirs();
        Files.write(new File(dir, "root").toPath(), root.getBytes());
        Files.write(new File(dir, "disabled_packages").toPath(), new byte[0]);
        DeviceStateMonitor.checkState();
        LauncherCore.getInstance().getFreezeController().refresh();
        // LauncherCommonReceiver registered its receiver on an earlier test's application.
        Field receivers = LauncherCommonReceiver.class.getDeclaredField("sReceivers");
        Field instance = LauncherCommonReceiver.class.getDeclaredField("sInstance");
        receivers.setAccessible(true);
        instance.setAccessible(true);
        for (Object action : ((Map<?, ?>) receivers.get(null)).keySet()) {
            RuntimeEnvironment.getApplication().registerReceiver((BroadcastReceiver) instance.get(null), new IntentFilter((String) action));
        }
    }

    /** Installs a user app whose launcher activity is PKG.Main, labelled label. */
    public static AppInfo install(String pkg, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
        return new AppInfo(cn, label, null);
    }

    public static List<String> disabled() {
        return SystemAppControl.getDisabledPackages();
    }

    /** Runs the main looper, 50 ms a step, until condition holds (the freeze work runs on background threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }
}
