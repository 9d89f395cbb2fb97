package com.bridera.launcher;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridera.stubs.cloud.StubCloudServer;
import com.bridera.support.cloud.session.WupRequestSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: boots the app (LauncherApplication) under Robolectric and starts the
 * component named by -Dstart ("activity:CLASS" or "service:CLASS:ACTION"), then prints the logs, the
 * visible texts of the screen and saves a PNG of it (-Dpng, default target/screen.png).
 * -Dinstall=pkg1,pkg2 installs user apps first, each launchable (pkg.Main answers MAIN / LAUNCHER), so
 * the app has something to work on.
 * -Dcloud=1 starts the stand-in cloud server and points the app's cloud.server.url setting at it.
 * Surefire leaves this class out of the test run; it runs only when named with -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        if (System.getProperty("cloud") != null) {
            System.setProperty(WupRequestSender.SERVER_URL_PROPERTY, StubCloudServer.start().url());
        }
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : System.getProperty("install", "").split(",")) {
            if (pkg.isEmpty()) continue;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Labelled by the name's last part: com.example.notes is Notes.
            String name = pkg.substring(pkg.lastIndexOf('.') + 1);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            packages.installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
        String[] start = System.getProperty("start",
                "activity:com.bridera.launcher.main.Launcher").split(":");
        Class<?> cls = Class.forName(start[1]);
        if (start[0].equals("service")) {
            Intent intent = new Intent(start.length > 2 ? start[2] : null);
            intent.setClass(RuntimeEnvironment.getApplication(), cls);
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
            idle();
            return;
        }
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
        idle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Robolectric draws no system wallpaper behind a window that shows it: the app's own is drawn.
        Bitmap wallpaper = com.bridera.launcher.util.WallpaperHelper.getWallpaper(activity);
        if (wallpaper != null) {
            canvas.drawBitmap(wallpaper, null, new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }
        root.draw(canvas);
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    /**
     * The component may hand its work to a thread that reports back on the main looper; the
     * looper's clock moves on with it (about 16 s), so timed steps such as the first run's finish.
     */
    private static void idle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
