/*
 * Robolectric tests of dragging icons on the home screen. Helpers store items straight through the
 * launcher's content provider and turn cells and views into DragLayer coordinates. Synthetic
 * touches go through the DragLayer while the paused Choreographer's clock is advanced in 20 ms
 * frames. A pick-up holds the press long enough for a long press, then moves in steps, and a drop
 * lifts the finger and lets the animation run. The tests then check where views ended up, what the
 * store still holds, and the toasts, dialogs and started intents that result. setUp must run
 * before start so the preference and the paused frames are in place.
 */
package com.bridera.launcher.main;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridera.launcher.Frozen.FrozenSpDao;
import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.model.ItemConstants;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.launcher.ui.component.FolderIcon;
import com.bridera.support.locator.PrefsRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DragDropTest {

    /**
     * No freeze invitation over the home screen; animation frames come as the clock goes on, as
     * the icons wiggle without end in edit mode.
     */
    @Before
    public void setUp() {
        PrefsRegistry.getInstance(FrozenSpDao.class).putBoolean("KEY_MAIN_FREEZE_TOAST", true);
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The home screen as the manifest starts it, laid out.
     */
    public static Launcher start() {
        // 100 ms of frames let the launcher lay out, so view sizes and offsets are real.
        Launcher launcher = LauncherTest.start(Launcher.class);
        runFrames(100);
        return launcher;
    }

    /**
     * Lets ms of time pass a frame at a time.
     */
    public static void runFrames(int ms) {
        // 20 ms steps: an ms that is not a multiple of 20 rounds up, so 30 runs two steps.
        for (int t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    public static void touch(Launcher launcher, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        // Each event is a fresh one with down time and event time both now. They go to the
        // DragLayer, so the launcher's own touch handling sees them.
        launcher.getDragLayer().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }

    /**
     * The middle of view, on the home screen's DragLayer.
     */
    public static int[] middle(Launcher launcher, View view) {
        // Starts from the view-local middle, and computeOffset rewrites xy in place into DragLayer
        // coordinates.
        int[] xy = {view.getWidth() / 2, view.getHeight() / 2};
        launcher.getDragLayer().computeOffset(view, xy, true);
        return xy;
    }

    public static int[] middle(Launcher launcher, int id) {
        return middle(launcher, launcher.findViewById(id));
    }

    /**
     * The middle of cell (x, y) of the page shown.
     */
    public static int[] cell(Launcher launcher, int x, int y) {
        Workspace workspace = launcher.getWorkspace();
        // Only the page currently shown is used, so the cell must be on it.
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        View grid = page.getShortcutAndWidgetContainer();
        // Cell centre is size * (2x + 1) / (2 * count), multiplied before dividing to keep integer
        // precision. With width 1000, 4 columns and x = 2, that is 1000 * 5 / 8 = 625.
        int[] xy = {grid.getWidth() * (2 * x + 1) / (2 * page.getCountX()), grid.getHeight() * (2 * y + 1) / (2 * page.getCountY())};
        launcher.getDragLayer().computeOffset(grid, xy, true);
        return xy;
    }

    /**
     * Presses on icon (a bubble or a folder) long enough to pick it up and, when to is given,
     * moves the finger there a frame a step.
     */
    public static void pickUp(Launcher launcher, View icon, int[] to) {
        // The press is on the inner icon view, not the whole bubble, and 400 ms of frames let the
        // long press take effect.
        int[] from = middle(launcher, icon.findViewById(R.id.icon));
        touch(launcher, MotionEvent.ACTION_DOWN, from);
        runFrames(400);
        if (to != null) {
            for (int step = 1; step <= 4; step++) {
                // Four equal steps, the last exactly on to. From x 100 to 300 the steps are 150,
                // 200, 250, 300. With to null, the icon is only pressed.
                touch(launcher, MotionEvent.ACTION_MOVE, new int[]{from[0] + (to[0] - from[0]) * step / 4, from[1] + (to[1] - from[1]) * step / 4});
                runFrames(20);
            }
        }
    }

    /**
     * Lifts the finger at at and lets the drop animate.
     */
    public static void drop(Launcher launcher, int[] at) {
        touch(launcher, MotionEvent.ACTION_UP, at);
        // 600 ms of frames let the drop animation finish before the test looks.
        runFrames(600);
    }

    private static long insert(ContentValues values) {
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Items.CONTENT_URI, values);
        // The returned item uri ends in the new row's id.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Stores a desktop folder at cell (x, y) of screen 1 holding apps, in that order.
     */
    public static long addFolder(String title, int x, int y, ComponentName... apps) {
        ContentValues folder = new ContentValues();
        folder.put("title", title);
        folder.put("container", -100);
        folder.put("screen", 1);
        folder.put("cellX", x);
        folder.put("cellY", y);
        folder.put("itemType", 2);
        // The folder row goes in first because its id becomes each app's container.
        long id = insert(folder);
        for (int i = 0; i < apps.length; i++) {
            ContentValues app = new ContentValues();
            app.put("title", apps[i].getPackageName());
            app.put("intent", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(apps[i]).toUri(0));
            app.put("container", id);
            // Each app's cellX and rank are its index, which keeps the given order.
            app.put("cellX", i);
            app.put("rank", i);
            app.put("itemType", 0);
            insert(app);
        }
        return id;
    }

    /**
     * Stores the built-in freeze icon at cell (x, y) of screen 1.
     */
    public static void addFreezeIcon(int x, int y) {
        ContentValues values = new ContentValues();
        values.put("title", "Frozen apps");
        // The intent points at this app's FreezeActivity, and buildItem carries FROZEN_KEY.
        values.put("intent", new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), FreezeActivity.class)).toUri(0));
        values.put("container", -100);
        values.put("screen", 1);
        values.put("cellX", x);
        values.put("cellY", y);
        values.put("itemType", 100);
        values.put("buildItem", ItemConstants.FROZEN_KEY);
        insert(values);
    }

    /**
     * How many stored items match selection.
     */
    public static int stored(String selection, long... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Each long becomes a string selection argument, one for each ? in selection.
            values[i] = String.valueOf(args[i]);
        }
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Items.CONTENT_URI,
                null, selection, values, null)) {
            // The count of matching rows; the cursor is closed by the try block.
            return c.getCount();
        }
    }

    private static long idOf(View view) {
        // The cast assumes the view's tag is an ItemInfo.
        return ((ItemInfo) view.getTag()).id;
    }

    @Test
    public void longPressPicksAnIconUpAndDroppingItOnAFreeCellMovesItThere() {
        ComponentName notes = LauncherTest.installApp("com.example.notes", "Notes");
        LauncherTest.addToDesktop(notes, "Notes", 1, 0, 0);
        Launcher launcher = start();
        CompoundBubbleView icon = LauncherTest.iconAt(launcher, 1, 0, 0);
        View dropBar = launcher.findViewById(R.id.drop_target_bar);

        // Picking up enters edit mode and shows the drop bar.
        pickUp(launcher, icon, cell(launcher, 2, 1));
        assertTrue(launcher.getWorkspace().isInEditMode());
        // Hidden, and not wiggling: a view with an animation is drawn even when hidden.
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertNull(icon.getAnimation());
        assertEquals(View.VISIBLE, dropBar.getVisibility());
        drop(launcher, cell(launcher, 2, 1));

        // The same view is moved to (2, 1), its old cell is empty and it wiggles again. Its
        // translation is reset, the bar is hidden and the stored row has the new cell.
        assertSame(icon, LauncherTest.iconAt(launcher, 1, 2, 1));
        assertNull(LauncherTest.iconAt(launcher, 1, 0, 0));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull("wiggles again", icon.getAnimation());
        assertEquals(0f, icon.getTranslationX(), 0);
        assertEquals(View.GONE, dropBar.getVisibility());
        assertEquals(1, stored("_id=? AND cellX=2 AND cellY=1", idOf(icon)));
    }

    @Test
    public void droppingOnRemoveTakesShortcutsOffTheDesktopAndTheStoreButNotFolders() {
        ComponentName notes = LauncherTest.installApp("com.example.notes", "Notes");
        ComponentName mail = LauncherTest.installApp("com.example.mail", "Mail");
        // Notes is on the desktop at (0, 1) and also in the folder at (1, 1) with Mail.
        LauncherTest.addToDesktop(notes, "Notes", 1, 0, 1);
        long folderId = addFolder("Tools", 1, 1, mail, notes);
        Launcher launcher = start();
        View icon = LauncherTest.iconAt(launcher, 1, 0, 1);
        long iconId = idOf(icon);

        pickUp(launcher, icon, middle(launcher, R.id.delete_target));
        View removeButton = launcher.findViewById(R.id.delete_target);
        // The delete target's first child reads "Remove".
        assertEquals("Remove", ((TextView) ((ViewGroup) removeButton).getChildAt(0)).getText().toString());
        drop(launcher, middle(launcher, R.id.delete_target));
        assertNull(icon.getParent());
        assertNull("no ghost of it is drawn", icon.getAnimation());
        // The stored row is deleted, and the toast names the item by its title.
        assertEquals(0, stored("_id=?", iconId));
        assertEquals("Notes removed from the home screen", ShadowToast.getTextOfLatestToast());

        // Only shortcuts and widgets are taken: a folder is not offered the remove button.
        CellLayout page = launcher.getWorkspace().getPageWithId(1).getContainedCellLayout();
        // The folder is picked up and moved to (3, 3). Its row and both app rows, 3 in all, must
        // stay stored.
        pickUp(launcher, page.getChildAt(1, 1), cell(launcher, 3, 3));
        assertEquals(View.GONE, removeButton.getVisibility());
        drop(launcher, cell(launcher, 3, 3));
        assertTrue(page.getChildAt(3, 3) instanceof FolderIcon);
        assertEquals(3, stored("_id=? OR container=?", folderId, folderId));
    }

    @Test
    public void removingTheFreezeIconHidesItAndExplainsThatOnce() {
        // Two freeze icons, at (0, 0) and (1, 0) of screen 1.
        addFreezeIcon(0, 0);
        addFreezeIcon(1, 0);
        Launcher launcher = start();

        pickUp(launcher, LauncherTest.iconAt(launcher, 1, 0, 0), middle(launcher, R.id.delete_target));
        drop(launcher, middle(launcher, R.id.delete_target));
        // Removing the first one stores KEY_FREEZE_ICON_VISIBLE as false and shows the explaining
        // dialog.
        assertFalse(PrefsRegistry.getInstance(FrozenSpDao.class).getBoolean("KEY_FREEZE_ICON_VISIBLE", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.delete_freeze_icon_toast),
                ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        dialog.dismiss();

        pickUp(launcher, LauncherTest.iconAt(launcher, 1, 1, 0), middle(launcher, R.id.delete_target));
        drop(launcher, middle(launcher, R.id.delete_target));
        // The second removal shows no new dialog, since the latest is still the dismissed one, and
        // gives the usual toast.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Frozen apps removed from the home screen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void droppingAnAppOnUninstallAsksTheSystemToUninstallIt() {
        ComponentName notes = LauncherTest.installApp("com.example.notes", "Notes");
        // Clock is the icon later checked to get no uninstall button.
        ComponentName clock = TestPhone.installApp("com.example.clock", true, true);
        LauncherTest.addToDesktop(notes, "Notes", 1, 0, 1);
        LauncherTest.addToDesktop(clock, "Clock", 1, 1, 1);
        Launcher launcher = start();
        CompoundBubbleView icon = LauncherTest.iconAt(launcher, 1, 0, 1);

        pickUp(launcher, icon, middle(launcher, R.id.uninstall_target));
        drop(launcher, middle(launcher, R.id.uninstall_target));
        // Dropping on uninstall starts ACTION_DELETE for the dragged app's package.
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), uninstall.getData());
        // The icon stays until the app is gone.
        assertSame(icon, LauncherTest.iconAt(launcher, 1, 0, 1));
        assertEquals(View.VISIBLE, icon.getVisibility());

        // A system app cannot be uninstalled, so the button is not offered for it.
        pickUp(launcher, LauncherTest.iconAt(launcher, 1, 1, 1), cell(launcher, 3, 3));
        // With Clock picked up, uninstall is hidden while remove is still offered. The drop at (3,
        // 3) ends the drag.
        assertEquals(View.GONE, launcher.findViewById(R.id.uninstall_target).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.delete_target).getVisibility());
        drop(launcher, cell(launcher, 3, 3));
    }
}
