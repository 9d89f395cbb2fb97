/*
 * Tests the all apps screen. installApp puts an app with one MAIN/LAUNCHER activity into the
 * package manager, openAllApps starts the launcher and taps its apps button, and grid and cells
 * read the resulting RecyclerView back as text. The tests check section grouping and order, that
 * tapping a cell starts its app, that back returns to the workspace, and that a package given to
 * FrozenManager gets a visible cover. The package-private helpers also serve the other tests in
 * this package.
 */
package com.bridera.launcher.allapps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridera.launcher.Frozen.FrozenManager;
import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherTest;
import com.bridera.launcher.ui.component.CompoundBubbleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {

    /**
     * Installs an app with one launcher activity, pkg.Main labelled label.
     */
    static ComponentName installApp(String pkg, String label, long installTime) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // firstInstallTime can mark an app as newly installed. FastScrollTest's recentlyInstalled
        // passes the current time, and other callers pass 0.
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
        // Without the MAIN/LAUNCHER filter, a query for launcher activities would not return the
        // activity added above.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /**
     * The home screen with all apps opened by its apps button.
     */
    static Launcher openAllApps() {
        LauncherTest.notFirstStart();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Idling after setup runs posted startup work before the button is tapped, and idling
        // after the click lets the apps view show.
        ShadowLooper.idleMainLooper();
        launcher.findViewById(R.id.apps_button).performClick();
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    static RecyclerView grid(Launcher launcher) {
        return (RecyclerView) launcher.findViewById(R.id.apps_list);
    }

    /**
     * The titles of the app cells on screen, top to bottom; "|" where a section row starts.
     */
    static String cells(Launcher launcher) {
        RecyclerView grid = grid(launcher);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Every child that is not a CompoundBubbleView is a section row and becomes "|". For
            // example, "| Apple Avocado Banana | Cherry" is a section row, three cells, another
            // section row, then one cell.
            out.add(child instanceof CompoundBubbleView ? ((CompoundBubbleView) child).getText().toString() : "|");
        }
        return String.join(" ", out);
    }

    @Test
    public void appsButtonShowsEveryAppInSectionsATapStartsOneAndBackCloses() {
        installApp("com.example.cherry", "Cherry", 0);
        ComponentName banana = installApp("com.example.banana", "Banana", 0);
        installApp("com.example.apple", "Apple", 0);
        installApp("com.example.avocado", "Avocado", 0);

        Launcher launcher = openAllApps();

        assertEquals(View.VISIBLE, launcher.findViewById(R.id.apps_view).getVisibility());
        // The apps are installed Cherry first, yet the cells come out sorted by title.
        assertEquals("| Apple Avocado Banana | Cherry", cells(launcher));

        // In "| Apple Avocado Banana", index 3 is Banana, so the started component must be
        // Banana's.
        CompoundBubbleView cell = (CompoundBubbleView) grid(launcher).getChildAt(3);
        cell.getBubbleTextView().performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(banana, started.getComponent());

        launcher.onBackPressed();
        assertEquals(View.GONE, launcher.findViewById(R.id.apps_view).getVisibility());
        // Back both hides the apps view and returns the page state to WORKSPACE.
        assertSame(Launcher.PageState.WORKSPACE, launcher.mPageState);
    }

    @Test
    public void aFrozenAppIsDrawnUnderIceAndOthersAreNot() {
        installApp("com.example.apple", "Apple", 0);
        installApp("com.example.banana", "Banana", 0);
        // Apple is marked frozen before the launcher starts. Index 1 is Apple's cell and index 2
        // Banana's, after the section row at 0.
        FrozenManager.getInstance(RuntimeEnvironment.getApplication()).addFrozenApps(new String[]{"com.example.apple"});

        Launcher launcher = openAllApps();
        assertEquals(View.VISIBLE, ((CompoundBubbleView) grid(launcher).getChildAt(1)).getCoverView().getVisibility());
        assertEquals(View.GONE, ((CompoundBubbleView) grid(launcher).getChildAt(2)).getCoverView().getVisibility());
    }
}
