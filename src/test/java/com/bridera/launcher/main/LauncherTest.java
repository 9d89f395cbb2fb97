/*
 * Drives the home screen under Robolectric. The static helpers install packages in the shadow
 * package manager, write desktop rows straight into the item store through the content resolver,
 * and mark the first import as done. start then builds the activity and drains the model's worker
 * looper before the main looper, so the desktop is bound before any view is read. Each test seeds
 * packages and rows before starting the launcher. The tests then check icon placement and taps,
 * removal of uninstalled packages from the desktop, folders and store, and the frozen-app cover
 * with unfreeze on tap. HomeRun reuses notFirstStart.
 */
package com.bridera.launcher.main;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Frozen.FrozenManager;
import com.bridera.launcher.Frozen.Phone;
import com.bridera.launcher.R;
import com.bridera.launcher.Waits;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.launcher.ui.component.FolderIcon;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.system.SystemAppControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Installs an app with one launcher activity, pkg.Main labelled label.
     */
    public static ComponentName installApp(String pkg, String label) {
        // The activity's class name is pkg plus ".Main": com.example.notes gives
        // com.example.notes.Main, the exact component that addToDesktop stores and the tap test
        // expects to start.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = cn.getClassName();
        activity.nonLocalizedLabel = label;
        // The activity points at the package's own ApplicationInfo object, so package and activity
        // report the same package name and label.
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{activity};
        // Robolectric resets its environment for each test, so a package installed here lasts only
        // for the current test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return cn;
    }

    /**
     * Puts a desktop shortcut for cn into the item store, at cell (x, y) of screen.
     */
    public static void addToDesktop(ComponentName cn, String title, long screen, int x, int y) {
        // toUri(0) turns the intent into the string stored in the intent column, keeping the
        // action, the launcher category and the exact component.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn);
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("intent", intent.toUri(0));
        values.put("container", -100);
        // screen is the page id that iconAt and the tests later pass to getPageWithId; cellX and
        // cellY place the item on that page's grid.
        values.put("screen", screen);
        values.put("cellX", x);
        values.put("cellY", y);
        values.put("itemType", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Items.CONTENT_URI, values);
    }

    /**
     * The desktop was filled before, so the home screen starts without the first run's import.
     */
    public static void notFirstStart() {
        PrefsRegistry.getInstance(LauncherCommonPrefs.class).putBoolean("KEY_FIRST_IMPORT", false);
    }

    /**
     * Worker first, main second: the worker looper runs the model's loading, and the main looper
     * then runs whatever that work posted back to the UI. Idling only the main looper could read
     * the desktop before it is bound.
     */
    public static <T extends Launcher> T start(Class<T> cls) {
        notFirstStart();
        T launcher = Robolectric.buildActivity(cls).setup().get();
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    /**
     * getChildAt returns null for an empty cell, which the removal test relies on. getPageWithId
     * is not null-checked here, so callers that expect a page to vanish check it first.
     */
    public static CompoundBubbleView iconAt(Launcher launcher, long screen, int x, int y) {
        CellLayout page = launcher.getWorkspace().getPageWithId(screen).getContainedCellLayout();
        return (CompoundBubbleView) page.getChildAt(x, y);
    }

    /**
     * Whether view ends above the apps button, which floats over the bottom of the home screen.
     */
    public static boolean clearsAppsButton(Launcher launcher, View view) {
        // Both views are measured in window coordinates, so they share one frame. The view clears
        // the button when its top y plus height is at or above the button's top y: at y=1200 with
        // height 150 it ends at 1350, which clears a button at 1360 but not one at 1340.
        int[] viewAt = new int[2];
        int[] buttonAt = new int[2];
        view.getLocationInWindow(viewAt);
        launcher.findViewById(R.id.apps_button).getLocationInWindow(buttonAt);
        return viewAt[1] + view.getHeight() <= buttonAt[1];
    }

    @Test
    public void desktopShowsStoredIconsAboveTheAppsButtonAndATapStartsTheApp() {
        // Notes goes to page 1 at (2,0) and Chrome to page 1 at (1,4). Chrome serves only to check
        // that the bottom row is not hidden by the apps button.
        ComponentName notes = installApp("com.example.notes", "Notes");
        addToDesktop(notes, "Notes", 1, 2, 0);
        addToDesktop(installApp("com.example.chrome", "Chrome"), "Chrome", 1, 1, 4);

        Launcher launcher = start(Launcher.class);

        CompoundBubbleView icon = iconAt(launcher, 1, 2, 0);
        assertEquals("Notes", icon.getText().toString());
        assertNotNull(icon.getIcon());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue("the bottom row is not covered", clearsAppsButton(launcher, iconAt(launcher, 1, 1, 4)));

        // The click goes to the inner bubble text view. getNextStartedActivity pops the one intent
        // the launcher recorded.
        icon.getBubbleTextView().performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(notes, started.getComponent());
    }

    @Test
    public void anUninstalledAppLeavesTheDesktopItsFoldersAndTheStore() throws Exception {
        ComponentName notes = installApp("com.example.notes", "Notes");
        ComponentName mail = installApp("com.example.mail", "Mail");
        addToDesktop(notes, "Notes", 1, 0, 0);
        long tools = DragDropTest.addFolder("Tools", 1, 0, mail, notes);
        long solo = DragDropTest.addFolder("Solo", 2, 0, notes);
        Launcher launcher = start(Launcher.class);
        // Notes is a loose icon at (0,0), a member of Tools at (1,0) next to Mail, and the only
        // member of Solo at (2,0). Tools is opened by clicking its bubble before any removal.
        CellLayout page = launcher.getWorkspace().getPageWithId(1).getContainedCellLayout();
        ((CompoundBubbleView) page.getChildAt(1, 0).findViewById(R.id.folder_bubble)).getBubbleTextView().performClick();

        // An update of mail removes its old package first; then notes is uninstalled.
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Notes leaves the shadow package manager before its broadcast, so the package manager and
        // the broadcast agree that it is gone.
        shadowOf(launcher.getPackageManager()).removePackage("com.example.notes");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        // The page check comes first, so iconAt is never called on a missing page while the
        // removal is applied.
        Waits.until(() -> launcher.getWorkspace().getPageWithId(1) != null && iconAt(launcher, 1, 0, 0) == null);

        // Afterwards no folder is open and Tools is still a FolderIcon, since Mail was only
        // replaced. Solo's cell is empty, and the store holds neither Solo's own row (_id) nor any
        // row inside it. Tools keeps one stored child.
        assertNull(launcher.getWorkspace().getOpenFolder());
        assertEquals(FolderIcon.class, launcher.getWorkspace().getPageWithId(1).getContainedCellLayout().getChildAt(1, 0).getClass());
        assertNull(iconAt(launcher, 1, 2, 0));
        assertEquals(0, DragDropTest.stored("_id=? OR container=?", solo, solo));
        assertEquals(1, DragDropTest.stored("container=?", tools));
    }

    @Test
    public void desktopIconsAndFolderItemsFollowImportAndUnfreezeAndATapUnfreezesFirst() throws Exception {
        Phone.reset("granted");
        // Notes is installed through Phone and placed both at (0,0) and inside Tools at (1,0), so
        // the cover can be checked on a desktop icon and on a folder item.
        AppInfo notes = Phone.install("com.example.notes", "Notes");
        addToDesktop(notes.componentName, "Notes", 1, 0, 0);
        DragDropTest.addFolder("Tools", 1, 0, notes.componentName);
        Launcher launcher = start(Launcher.class);
        FolderIcon folder = (FolderIcon) launcher.getWorkspace().getPageWithId(1).getContainedCellLayout().getChildAt(1, 0);
        // With one member, the folder's first item in reading order is the Notes view.
        CompoundBubbleView item = (CompoundBubbleView) folder.getFolder().getItemsInReadingOrder().get(0);

        // The system has notes disabled already: the import freezes it.
        SystemAppControl.disablePackage("com.example.notes");
        FrozenManager.getInstance(launcher).importDisabledApps();
        ShadowLooper.idleMainLooper();
        // After the import, both the desktop icon and the folder item show their cover view.
        assertEquals(View.VISIBLE, iconAt(launcher, 1, 0, 0).getCoverView().getVisibility());
        assertEquals(View.VISIBLE, item.getCoverView().getVisibility());
        // A tap on the frozen icon records no started activity right away.
        iconAt(launcher, 1, 0, 0).getBubbleTextView().performClick();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The app starts once it is enabled again.
        Phone.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertFalse(Phone.disabled().contains("com.example.notes"));
        // The peek in the wait above left the intent in place, so getNextStartedActivity still
        // returns that single launch.
        assertEquals(notes.componentName, shadowOf(launcher).getNextStartedActivity().getComponent());

        // Unfreezing through FrozenManager with a null second argument is expected to hide the
        // folder item's cover; the wait polls until its visibility is GONE.
        FrozenManager.getInstance(launcher).unfreezeApps(Collections.singletonList(notes), null);
        Phone.waitFor(() -> item.getCoverView().getVisibility() == View.GONE);
    }
}
