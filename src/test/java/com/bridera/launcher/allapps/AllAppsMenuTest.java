/*
 * Tests the edit menu of a desktop icon. Freeze covers the icon and disables the package, and
 * Unfreeze reverses both. Uninstalling a frozen app unfreezes it first and freezes it again when
 * the user comes back. A top-row icon's menu lies inside the window, and Remove deletes the icon.
 * Freeze is refused for system apps, whitelisted packages and phones without usable root.
 * openMenu, row and tap are static so AllAppsIconMenuTest reuses them. setUp prepares the
 * drag-and-drop fixture, then grants root with nothing frozen.
 */
package com.bridera.launcher.allapps;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridera.launcher.Frozen.FrozenAppDB;
import com.bridera.launcher.Frozen.FrozenAppInfo;
import com.bridera.launcher.Frozen.Phone;
import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.main.DragDropTest;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.main.LauncherTest;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.system.SystemAppControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllAppsMenuTest {
    private static final String NOTES = "com.example.notes";

    @Before
    public void setUp() throws Exception {
        new DragDropTest().setUp();
        // The shell state is reset after DragDropTest's setup, so each test starts with root
        // granted and no disabled packages, whatever an earlier test left.
        Phone.reset("granted");
    }

    /**
     * Long-presses icon into edit mode, lets go, and taps its edit badge, once a menu closed
     * before is gone.
     */
    public static void openMenu(Launcher launcher, CompoundBubbleView icon) {
        DragDropTest.runFrames(600);
        // Only the first open needs the pick-up and drop that enters edit mode; once the workspace
        // is already in edit mode, the badge is tapped straight away.
        if (!launcher.getWorkspace().isInEditMode()) {
            DragDropTest.pickUp(launcher, icon, null);
            // Dropping the icon at its own middle leaves it where it was.
            DragDropTest.drop(launcher, DragDropTest.middle(launcher, icon));
        }
        icon.findViewById(R.id.edit_view).performClick();
        DragDropTest.runFrames(300);
    }

    /**
     * The shown row of the open menu that reads text, or null.
     */
    public static TextView row(View view, String text) {
        // isShown is false for a view that is hidden or has a hidden parent, so text from a menu
        // that has closed is not matched.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The search is depth-first in child order, so the first shown match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(Launcher launcher, String text) {
        // When no shown row reads text, row returns null and this call throws, which fails the
        // test at that tap.
        row(launcher.findViewById(R.id.alert_content), text).performClick();
    }

    private static Launcher desktopWith(ComponentName app, String title) {
        LauncherTest.addToDesktop(app, title, 1, 1, 2);
        return DragDropTest.start();
    }

    @Test
    public void freezeCoversTheIconAndDisablesTheAppThenUnfreezeUndoesIt() throws Exception {
        // The icon goes on screen 1 at cell (1, 2), the same coordinates iconAt reads it back
        // from.
        Launcher launcher = desktopWith(Phone.install(NOTES, "Notes").componentName, "Notes");
        CompoundBubbleView icon = LauncherTest.iconAt(launcher, 1, 1, 2);
        openMenu(launcher, icon);
        assertNotNull(row(launcher.findViewById(R.id.alert_content), "Uninstall"));
        assertNotNull(row(launcher.findViewById(R.id.alert_content), "App info"));

        tap(launcher, "Freeze");
        // The cover shows as soon as Freeze is tapped. The frozen flag and the disabled list are
        // checked only after frames run and polling.
        assertEquals(View.VISIBLE, icon.getCoverView().getVisibility());
        DragDropTest.runFrames(1500);
        assertTrue(LauncherCore.getInstance().getFreezeController().isFrozen(NOTES));
        Phone.waitFor(() -> Phone.disabled().contains(NOTES));

        openMenu(launcher, icon);
        tap(launcher, "Unfreeze");
        Phone.waitFor(() -> !Phone.disabled().contains(NOTES));
        DragDropTest.runFrames(1500);
        assertEquals(View.GONE, icon.getCoverView().getVisibility());
        assertFalse(LauncherCore.getInstance().getFreezeController().isFrozen(NOTES));
        assertEquals("Notes is unfrozen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallingAFrozenAppUnfreezesItFirstAndFreezesItAgainWhenCancelled() throws Exception {
        ComponentName notes = Phone.install(NOTES, "Notes").componentName;
        // Notes starts out frozen, with a FrozenAppDB record and the package disabled, before the
        // launcher is built.
        FrozenAppInfo record = new FrozenAppInfo();
        record.packageName = NOTES;
        record.title = "Notes";
        record.launchClassName = notes.getClassName();
        FrozenAppDB.getInstance(RuntimeEnvironment.getApplication()).insert(record);
        SystemAppControl.disablePackage(NOTES);
        LauncherTest.addToDesktop(notes, "Notes", 1, 1, 2);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        // Running the worker looper lets the model finish loading before frames run and the icon
        // is looked up.
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        DragDropTest.runFrames(100);
        Launcher launcher = controller.get();

        openMenu(launcher, LauncherTest.iconAt(launcher, 1, 1, 2));
        tap(launcher, "Uninstall");
        Intent[] started = new Intent[1];
        // The delete intent is polled because it is started after background work; the one-element
        // array lets the lambda pass the intent back.
        Phone.waitFor(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DELETE, started[0].getAction());
        assertEquals("package:" + NOTES, started[0].getDataString());
        // By the time the uninstaller starts, the package is enabled again.
        assertFalse(Phone.disabled().contains(NOTES));

        // Back from the uninstaller with the app still there.
        controller.pause().resume();
        // After the pause and resume with the package still installed, it is disabled again.
        Phone.waitFor(() -> Phone.disabled().contains(NOTES));
    }

    @Test
    public void aTopRowIconsMenuLiesInTheWindowAndRemoveTakesTheIconOffTheDesktopAndTheStore() {
        // Cell row 0 is the top row, so the menu has no room above the icon.
        LauncherTest.addToDesktop(Phone.install(NOTES, "Notes").componentName, "Notes", 1, 1, 0);
        Launcher launcher = DragDropTest.start();
        CompoundBubbleView icon = LauncherTest.iconAt(launcher, 1, 1, 0);
        long id = ((ItemInfo) icon.getTag()).id;
        openMenu(launcher, icon);
        // No room above the icon: the menu opens downwards from its top, its first row in reach.
        TextView uninstall = row(launcher.findViewById(R.id.alert_content), "Uninstall");
        int[] at = new int[2];
        uninstall.getLocationInWindow(at);
        // The middle of the Uninstall row must not lie above the window's top edge, which means y
        // ≥ 0 in window coordinates.
        assertTrue(at[1] + uninstall.getHeight() / 2 >= 0);
        tap(launcher, "Remove");
        // Remove detaches the icon view and deletes its store row by _id.
        assertNull(icon.getParent());
        assertEquals(0, DragDropTest.stored("_id=?", id));
        assertEquals("Notes removed from the home screen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freezeIsRefusedForSystemAndWhitelistedAppsAndWithoutRoot() throws Exception {
        // Clock carries the system flag. The Store package is expected to hit the whitelist, and
        // Notes is an ordinary user app.
        ComponentName clock = TestPhone.installApp("com.example.clock", true, true);
        ComponentName store = Phone.install("com.android.vending", "Store").componentName;
        ComponentName notes = Phone.install(NOTES, "Notes").componentName;
        LauncherTest.addToDesktop(clock, "Clock", 1, 0, 2);
        LauncherTest.addToDesktop(store, "Store", 1, 1, 2);
        LauncherTest.addToDesktop(notes, "Notes", 1, 2, 2);
        Launcher launcher = DragDropTest.start();

        openMenu(launcher, LauncherTest.iconAt(launcher, 1, 0, 2));
        tap(launcher, "Freeze");
        assertEquals("System apps cannot be frozen", ShadowToast.getTextOfLatestToast());
        openMenu(launcher, LauncherTest.iconAt(launcher, 1, 1, 2));
        tap(launcher, "Freeze");
        assertEquals(launcher.getString(R.string.menu_alert_freeze_whitelist), ShadowToast.getTextOfLatestToast());

        // Phone.reset also rechecks the device state and refreshes the freeze controller, so the
        // next Freeze sees root refused.
        Phone.reset("denied");
        openMenu(launcher, LauncherTest.iconAt(launcher, 1, 2, 2));
        tap(launcher, "Freeze");
        assertEquals(launcher.getString(R.string.menu_alert_freeze_root_not_auth), ShadowToast.getTextOfLatestToast());

        // With no root at all, Freeze shows a confirm dialog with the no-root message and a
        // download button instead of a toast, and the package stays enabled.
        Phone.reset("absent");
        openMenu(launcher, LauncherTest.iconAt(launcher, 1, 2, 2));
        tap(launcher, "Freeze");
        Dialog noRoot = ShadowDialog.getLatestDialog();
        assertTrue(noRoot.isShowing());
        assertEquals(launcher.getString(R.string.menu_alert_freeze_no_root),
                ((TextView) noRoot.findViewById(R.id.confirm_message)).getText().toString());
        assertNotNull(row(noRoot.findViewById(R.id.confirm_buttons), "Download KingRoot"));
        assertFalse(Phone.disabled().contains(NOTES));
    }

    @Test
    public void rootingThePhoneLaterLetsTheMenuFreeze() throws Exception {
        // The launcher starts on a phone without root.
        Phone.reset("absent");
        Launcher launcher = desktopWith(Phone.install(NOTES, "Notes").componentName, "Notes");
        // The user roots the phone.
        TestPhone.reset();
        openMenu(launcher, LauncherTest.iconAt(launcher, 1, 1, 2));
        Phone.waitFor(DeviceStateMonitor::isAvailable);
        tap(launcher, "Freeze");
        Phone.waitFor(() -> Phone.disabled().contains(NOTES));
    }
}
