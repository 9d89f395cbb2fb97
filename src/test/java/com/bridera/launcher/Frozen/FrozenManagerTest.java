package com.bridera.launcher.Frozen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.main.FreezeActivity;
import com.bridera.launcher.main.FreezeController;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.model.AppInfo;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.system.SystemAppControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrozenManagerTest {

    /**
     * The three freeze views a test cross-checks are db records, controller state and
     * Phone.disabled(); notes and game are the two user apps installed for every test.
     */
    private Application app;
    private FrozenManager manager;
    private FrozenAppDB db;
    private FreezeController controller;
    private AppInfo notes;
    private AppInfo game;

    @Before
    public void setUp() throws Exception {
        // Runs first, so each test starts with root granted, an empty disabled list, a refreshed
        // controller and receivers registered on this test's application.
        Phone.reset("granted");
        app = RuntimeEnvironment.getApplication();
        notes = Phone.install("com.example.notes", "Notes");
        game = Phone.install("com.example.game", "Game");
        manager = FrozenManager.getInstance(app);
        db = FrozenAppDB.getInstance(app);
        controller = LauncherCore.getInstance().getFreezeController();
    }

    @Test
    public void freezeAndUnfreezeGoThroughRootRecordsAndController() throws Exception {
        // Freezing is asynchronous and the callback is null, so completion is observed only by
        // polling the disabled list.
        manager.freezeApps(Arrays.asList(notes, game), null);
        Phone.waitFor(() -> Phone.disabled().containsAll(Arrays.asList("com.example.notes", "com.example.game")));
        assertTrue(db.isPackageFrozen("com.example.notes"));
        assertTrue(controller.isFrozen("com.example.game"));

        // Unfreezes only notes; game stays disabled until it is unfrozen through unfreezeApps
        // below.
        manager.unfreezeAppAsync(notes, null);
        Phone.waitFor(() -> !Phone.disabled().contains("com.example.notes"));
        assertFalse(db.isPackageFrozen("com.example.notes"));
        assertFalse(controller.isFrozen("com.example.notes"));

        manager.unfreezeApps(Collections.singletonList(game), null);
        Phone.waitFor(() -> Phone.disabled().isEmpty());
        // Once both apps are unfrozen, the store returns no records for the query with -1.
        assertEquals(0, db.getFrozenApps(-1).size());
        assertFalse(controller.isFrozen("com.example.game"));

        // The single-app freezeApp and unfreezeApp forms must reach the same three views as the
        // list forms.
        manager.freezeApp(game);
        Phone.waitFor(() -> Phone.disabled().contains("com.example.game"));
        assertTrue(controller.isFrozen("com.example.game"));
        manager.unfreezeApp(game);
        Phone.waitFor(() -> Phone.disabled().isEmpty());
        assertFalse(db.isPackageFrozen("com.example.game"));
        assertFalse(controller.isFrozen("com.example.game"));
    }

    @Test
    public void openedAppIsFrozenAgainAfterIdleScreenOff() throws Exception {
        manager.registerScreenReceiver();
        manager.freezeApps(Collections.singletonList(notes), null);
        Phone.waitFor(() -> Phone.disabled().contains("com.example.notes"));
        final boolean[] opened = {false};
        // Opening a frozen app enables it and stores state 1; the flag is set only when the
        // callback runs.
        manager.openFrozenAppAsync(notes, () -> opened[0] = true);
        Phone.waitFor(() -> opened[0]);
        assertFalse(Phone.disabled().contains("com.example.notes"));
        assertEquals(1, db.getFrozenAppInfo("com.example.notes").state);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // After 2900 ms of main-looper time the package must still be enabled; the sleep gives
        // background threads time to act if anything had been posted.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertFalse(Phone.disabled().contains("com.example.notes"));
        // This brings the total to 3000 ms, and only then does the refreeze happen, so the delay
        // falls after 2900 and by 3000 ms from screen off.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Phone.waitFor(() -> Phone.disabled().contains("com.example.notes"));
        assertEquals(0, db.getFrozenAppInfo("com.example.notes").state);
        // The refrozen app's label "Notes", not its package name, is saved in the just-frozen set.
        assertEquals(Collections.singleton("Notes"),
                PrefsRegistry.getInstance(FrozenSpDao.class).getStringSet("JUST_FROZEN_SET", null));
    }

    @Test
    public void recordsAloneAndImportOfDisabledPackages() throws Exception {
        // addFrozenApps only writes records: the db and controller report frozen, but nothing is
        // disabled.
        manager.addFrozenApps(new String[]{"com.example.notes"});
        assertTrue(db.isPackageFrozen("com.example.notes"));
        assertTrue(controller.isFrozen("com.example.notes"));
        assertTrue(Phone.disabled().isEmpty());
        assertEquals(Collections.singletonList("com.example.notes"), manager.getFrozenPackageNames());
        // A record's component opens the empty-activity intent, while findComponentName still
        // resolves the real launcher activity.
        assertTrue(FrozenAppUtils.isEmptyActivityIntent(new Intent().setComponent(manager.getFrozenAppComponentNames().get(0))));
        assertEquals(notes.componentName, FrozenAppUtils.findComponentName("com.example.notes"));

        // The system already has the game disabled; the notes record is not disabled yet.
        SystemAppControl.disablePackage("com.example.game");
        // Import records the already-disabled game with the empty-activity launch class and also
        // disables notes, which so far existed only as a record.
        manager.importDisabledApps();
        // Sorted so the check does not depend on the order of the disabled list.
        assertEquals(Arrays.asList("com.example.game", "com.example.notes"), sorted(Phone.disabled()));
        assertEquals("FROZEN_EMPTY_ACTIVITY", db.getFrozenAppInfo("com.example.game").launchClassName);

        // Removing records leaves both packages disabled on the system.
        manager.removeFrozenApps(new String[]{"com.example.notes", "com.example.game"});
        assertEquals(0, db.getFrozenAppCount());
        assertFalse(controller.isFrozen("com.example.notes"));
        assertEquals(2, Phone.disabled().size());
    }

    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    @Test
    public void floatingGridListsFrozenAppsAndAddTileAndGoesAway() throws Exception {
        manager.addFrozenApps(new String[]{"com.example.notes"});
        manager.showAddAppFloatView();
        ShadowLooper.idleMainLooper();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        AddAppFloatView view = (AddAppFloatView) windows.getViews().get(0);
        GridView grid = view.findViewById(R.id.apps_list);
        // One frozen app plus the Add tile, which comes last.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Notes", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("Add", ((TextView) grid.getChildAt(1).findViewById(R.id.app_name)).getText().toString());

        // The quit button removes the floating window from the window manager.
        view.findViewById(R.id.quit).performClick();
        assertTrue(windows.getViews().isEmpty());
        manager.showAddAppFloatView();
        grid = windows.getViews().get(0).findViewById(R.id.apps_list);
        // Clicking position 1, the Add tile, also closes the window.
        grid.performItemClick(null, 1, 1);
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void firstFreezeSendsTheFrozenAppsShortcutOnce() throws Exception {
        // Only the second freeze has a callback; the test waits on it before counting broadcasts
        // across both freezes.
        manager.freezeApps(Collections.singletonList(notes), null);
        final boolean[] done = {false};
        manager.freezeApps(Collections.singletonList(game), () -> done[0] = true);
        Phone.waitFor(() -> done[0]);
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        // Two freezes produce exactly one install-shortcut broadcast, named "Frozen apps", which
        // opens FreezeActivity and carries a Bitmap icon.
        assertEquals(1, sent.size());
        assertEquals("Frozen apps", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent page = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(FreezeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
    }
}
