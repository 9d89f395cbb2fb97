/*
 * Exercises the freeze page end to end on a fake phone whose root answer is set with Phone.reset:
 * the root gate, the first-visit suggestion of recent apps, launching a frozen app, restoring and
 * importing frozen apps, edit mode with the picker, the freeze-mode switch and the help dialog.
 * setUp gives every test a phone with root granted and two installed apps. freeze() freezes apps
 * through FrozenManager and waits until the phone reports them disabled. open() builds the
 * activity and lets Phone.waitFor run once before returning. The fragment, bubble and tap helpers
 * find fragments by tag and app bubbles by title, so the checks can go through the page's real
 * views.
 */
package com.bridera.launcher.main;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Frozen.FreezeHelpDialog;
import com.bridera.launcher.Frozen.FrozenAppDB;
import com.bridera.launcher.Frozen.FrozenManager;
import com.bridera.launcher.Frozen.Phone;
import com.bridera.launcher.R;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.system.SystemAppControl;

import ToprangeProtocal.SUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreezeActivityTest {

    /**
     * Fields are reassigned in setUp before each test, so no state carries over between tests
     * through them.
     */
    private Application app;
    private LauncherCommonPrefs prefs;
    private AppInfo notes;
    private AppInfo game;

    @Before
    public void setUp() throws Exception {
        // "granted" makes the root check succeed; tests that need another answer call reset again
        // with "absent" or "denied".
        Phone.reset("granted");
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
        notes = Phone.install("com.example.notes", "Notes");
        game = Phone.install("com.example.game", "Game");
    }

    @Test
    public void rootGateLetsRootInAndEveryVisitShowsTheList() throws Exception {
        // KEY_FREEZE_PAGE_FIRST_IN is left at its default here, so the first open shows the root
        // gate; its advice button asks for root because root is granted.
        FreezeActivity page = open();
        Button advice = page.findViewById(R.id.not_root_advice);
        assertEquals("Allow root access", advice.getText().toString());
        advice.performClick();
        Phone.waitFor(() -> fragment(page, "FreezeAppsFragment") != null);
        // Passing the gate stores the first-in flag as false, which is why the second open goes
        // straight to the list fragment.
        assertFalse(prefs.getBoolean("KEY_FREEZE_PAGE_FIRST_IN", true));
        // Nothing is frozen yet, so the list shows its empty tip.
        assertTrue(page.findViewById(R.id.freeze_list_empty_tip).isShown());

        FreezeActivity again = open();
        assertNotNull(fragment(again, "FreezeAppsFragment"));
        assertNull(fragment(again, "FreezeNotRootFragment"));
    }

    @Test
    public void rootGateWithoutRootLinksKingRootOrTellsWhy() throws Exception {
        // With root absent, the advice button changes to a download link, and clicking it starts
        // an activity with that page's URI.
        Phone.reset("absent");
        Button advice = open().findViewById(R.id.not_root_advice);
        assertEquals("Download KingRoot", advice.getText().toString());
        advice.performClick();
        assertEquals(Uri.parse("https://kingroot.net/wap"), shadowOf(app).getNextStartedActivity().getData());

        // With root denied and the first-in flag already cleared, the page goes straight to the
        // not-root fragment, which shows its reason and hides the advice button.
        Phone.reset("denied");
        prefs.putBoolean("KEY_FREEZE_PAGE_FIRST_IN", false);
        FreezeActivity page = open();
        Phone.waitFor(() -> fragment(page, "FreezeNotRootFragment") != null);
        assertTrue(page.findViewById(R.id.not_root_reason).isShown());
        assertFalse(page.findViewById(R.id.not_root_advice).isShown());
    }

    @Test
    public void firstVisitSuggestsRecentAppsAndFreezesTheCheckedOnes() throws Exception {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Each app gets a daily usage record last used a minute ago, so both count as recent and
        // both are pre-checked, giving "Freeze now (2)".
        for (String pkg : new String[]{"com.example.notes", "com.example.game"}) {
            shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                    .setPackageName(pkg).setFirstTimeStamp(now - 3600000).setLastTimeStamp(now).setLastTimeUsed(now - 60000).build());
        }
        // Clearing the first-in flag skips the root gate, so the suggestion list is shown
        // directly.
        prefs.putBoolean("KEY_FREEZE_PAGE_FIRST_IN", false);
        ActivityController<FreezeActivity> shown = Robolectric.buildActivity(FreezeActivity.class).setup();
        // The condition is already true; as in open(), this only gives Phone.waitFor its one pass
        // before the page is read.
        Phone.waitFor(() -> true);
        FreezeActivity page = shown.get();
        Button freezeNow = page.findViewById(R.id.freeze_sug_apps);
        assertEquals("Freeze now (2)", freezeNow.getText().toString());
        // Tapping a suggested bubble unchecks it, and the button's count drops from 2 to 1.
        tap(bubble(page, "Game"));
        assertEquals("Freeze now (1)", freezeNow.getText().toString());
        // Animations take the clock's own steps, so the wait below ends as the header fade starts.
        ShadowChoreographer.setPaused(true);
        freezeNow.performClick();
        Phone.waitFor(() -> ((TextView) page.findViewById(R.id.freeze_content_title)).getText().toString().equals("Frozen apps"));
        // Only the still-checked Notes is disabled, and Game is absent from the frozen grid.
        assertEquals(Collections.singletonList("com.example.notes"), Phone.disabled());
        assertNull(bubble(page, "Game"));
        // The page is left while the header fades back in.
        shown.pause().stop().destroy();
        // After destroy, 2000 frames let the paused header fade play out; the test only needs
        // these frames to run without an exception.
        DragDropTest.runFrames(2000);
    }

    @Test
    public void tappingAFrozenAppBreaksItsIceAndOpensItForAWhile() throws Exception {
        // Notes is frozen first, so its bubble opens with the ice cover visible.
        freeze(notes);
        CompoundBubbleView bubble = bubble(open(), "Notes");
        assertEquals(View.VISIBLE, bubble.getCoverView().getVisibility());
        tap(bubble);
        // The tap unfreezes Notes before launching it: the phone's disabled list empties, and its
        // record stays with state 1 rather than being deleted.
        Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(notes.componentName, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(Phone.disabled().isEmpty());
        assertEquals(1, FrozenAppDB.getInstance(app).getFrozenAppInfo("com.example.notes").state);
        // The cover hides afterwards rather than at once, so this waits for it to reach GONE.
        Phone.waitFor(() -> bubble.getCoverView().getVisibility() == View.GONE);
    }

    @Test
    public void appsFrozenInAnEarlierRunOrImportedShowUnderIce() throws Exception {
        freeze(notes);
        // A new process: the records stay, the controller starts empty until the home screen starts.
        LauncherCore.getInstance().getFreezeController().setFrozen(notes.componentName.getPackageName(), false);
        // With the guide marked shown, starting the home screen skips the first run and only
        // restores the controller from the stored records.
        prefs.putBoolean("KEY_IS_GUIDE_PAGE_SHOWN", true);
        LauncherTest.start(Launcher.class);
        assertEquals(View.VISIBLE, bubble(open(), "Notes").getCoverView().getVisibility());

        // The system has the game disabled already; before the guide the page imports it.
        SystemAppControl.disablePackage("com.example.game");
        // Clearing the guide flag makes the page import packages the system already has disabled,
        // so Game shows under ice without being frozen here.
        prefs.putBoolean("KEY_IS_GUIDE_PAGE_SHOWN", false);
        assertEquals(View.VISIBLE, bubble(open(), "Game").getCoverView().getVisibility());
    }

    @Test
    public void editModeUnfreezesAnAppAndAddsMoreFromThePicker() throws Exception {
        // Both apps are frozen; in edit mode, tapping Notes unfreezes it, and the wait ends once
        // the "Add more" bubble is present and one app is still disabled.
        freeze(notes, game);
        FreezeActivity page = open();
        page.findViewById(R.id.edit_freeze).performClick();
        tap(bubble(page, "Notes"));
        Phone.waitFor(() -> bubble(page, "Add more") != null && Phone.disabled().size() == 1);
        assertEquals(Collections.singletonList("com.example.game"), Phone.disabled());
        assertFalse(FrozenAppDB.getInstance(app).isPackageFrozen("com.example.notes"));

        tap(bubble(page, "Add more"));
        Phone.waitFor(() -> fragment(page, "FreezeSelectionFragment") != null);
        GridView picker = page.findViewById(R.id.chosen_apps_grid);
        // Game is still frozen, so the picker offers only Notes.
        assertEquals(1, picker.getCount());
        picker.performItemClick(picker.getChildAt(0), 0, 0);
        page.findViewById(R.id.chosen_apps_confirm).performClick();
        // Confirming freezes the picked app and closes the picker fragment; the wait requires
        // both.
        Phone.waitFor(() -> Phone.disabled().size() == 2 && fragment(page, "FreezeSelectionFragment") == null);
        assertTrue(FrozenAppDB.getInstance(app).isPackageFrozen("com.example.notes"));
        assertNotNull(bubble(page, "Notes"));
    }

    @Test
    public void editModeRowsHoldAddMoreAfterFiveAppsAndEveryPickedApp() throws Exception {
        // Four extra apps bring the install count to six, while only five of them are frozen
        // below, leaving App3 free for the picker.
        AppInfo[] more = new AppInfo[4];
        for (int i = 0; i < more.length; i++) {
            more[i] = Phone.install("com.example.app" + i, "App" + i);
        }
        freeze(notes, game, more[0], more[1], more[2]);
        FreezeActivity page = open();
        page.findViewById(R.id.edit_freeze).performClick();
        // With five frozen apps, edit mode still shows the "Add more" bubble.
        assertNotNull(bubble(page, "Add more"));

        // Notes unfrozen leaves one row; Notes and App3 picked make six apps.
        tap(bubble(page, "Notes"));
        // Unfreezing Notes drops the disabled count from five to four.
        Phone.waitFor(() -> Phone.disabled().size() == 4);
        tap(bubble(page, "Add more"));
        Phone.waitFor(() -> fragment(page, "FreezeSelectionFragment") != null);
        GridView picker = page.findViewById(R.id.chosen_apps_grid);
        // Picker items 0 and 1 are Notes and App3, as the comment above says; confirming them
        // brings the count back up to six.
        picker.performItemClick(picker.getChildAt(0), 0, 0);
        picker.performItemClick(picker.getChildAt(1), 1, 1);
        page.findViewById(R.id.chosen_apps_confirm).performClick();
        Phone.waitFor(() -> Phone.disabled().size() == 6 && fragment(page, "FreezeSelectionFragment") == null);
        // The grid container ends with six child views, one per frozen app.
        assertEquals(6, ((CellLayout) page.findViewById(R.id.freeze_apps_content)).getShortcutAndWidgetContainer().getChildCount());
    }

    @Test
    public void freezeModeOffUnfreezesAllAndOnFreezesThemAgain() throws Exception {
        freeze(notes);
        FreezeActivity page = open();
        // Turning the switch off opens a confirmation dialog; the child at index 1 of
        // confirm_buttons is the button that goes ahead with unfreezing.
        page.findViewById(R.id.freeze_switch).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_buttons)).getChildAt(1).performClick();
        Phone.waitFor(() -> Phone.disabled().isEmpty() && page.findViewById(R.id.freeze_disable_tip).isShown());
        // The frozen-app table is emptied, but the package set survives in KEY_FREEZE_APPS so that
        // switching back on can refreeze the same apps.
        assertEquals(0, FrozenAppDB.getInstance(app).getFrozenAppCount());
        assertEquals(Collections.singleton("com.example.notes"), prefs.getStringSet("KEY_FREEZE_APPS", null));
        assertFalse(freezeModeReportedOn());

        // Turning the mode on needs no dialog; the apps saved in the preference are disabled
        // again, and the tip hides.
        page.findViewById(R.id.freeze_switch).performClick();
        Phone.waitFor(() -> !Phone.disabled().isEmpty() && !page.findViewById(R.id.freeze_disable_tip).isShown());
        assertTrue(FrozenAppDB.getInstance(app).isPackageFrozen("com.example.notes"));
        assertTrue(freezeModeReportedOn());
    }

    @Test
    public void helpIconOpensTheFaqThatScrollsToAQuestion() throws Exception {
        // Skips the root gate, so the help icon belongs to the list page.
        prefs.putBoolean("KEY_FREEZE_PAGE_FIRST_IN", false);
        open().findViewById(R.id.help_icon).performClick();
        // Idling the main looper lets the dialog show before it is fetched.
        ShadowLooper.idleMainLooper();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof FreezeHelpDialog && help.isShowing());
        help.findViewById(R.id.question_link_4).performClick();
        // A top above zero makes the equal scroll check show that the link really scrolled the
        // content to question 4.
        int top = help.findViewById(R.id.question_4).getTop();
        assertTrue(top > 0);
        assertEquals(top, ((ScrollView) help.findViewById(R.id.help_content)).getScrollY());
    }

    /**
     * Returns true if any switch record collected by StatsManager with argument 1 has id 398053;
     * an empty collection gives false.
     */
    private static boolean freezeModeReportedOn() {
        for (SUI stat : StatsManager.getInstance().collectSwitches(1)) {
            if (stat.id == 398053) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the first-in flag so later opens skip the gate, then waits until the disabled count
     * equals the number of apps given; this assumes none was disabled before the call.
     */
    private void freeze(AppInfo... apps) throws Exception {
        prefs.putBoolean("KEY_FREEZE_PAGE_FIRST_IN", false);
        FrozenManager.getInstance(app).freezeApps(Arrays.asList(apps), null);
        Phone.waitFor(() -> Phone.disabled().size() == apps.length);
    }

    /**
     * Builds the activity through setup, then lets Phone.waitFor run once with an already-true
     * condition before returning the page.
     */
    private static FreezeActivity open() throws Exception {
        FreezeActivity page = Robolectric.buildActivity(FreezeActivity.class).setup().get();
        Phone.waitFor(() -> true);
        return page;
    }

    /**
     * Returns null when no fragment with that tag is attached, which lets tests wait for a
     * fragment to appear or leave.
     */
    private static Fragment fragment(FreezeActivity page, String tag) {
        return page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Matches bubbles by their exact text and returns the first one found, or null; every child of
     * the grid container is cast to CompoundBubbleView.
     */
    private static CompoundBubbleView bubble(FreezeActivity page, String title) {
        ViewGroup cells = ((CellLayout) page.findViewById(R.id.freeze_apps_content)).getShortcutAndWidgetContainer();
        for (int i = 0; i < cells.getChildCount(); i++) {
            CompoundBubbleView bubble = (CompoundBubbleView) cells.getChildAt(i);
            if (title.equals(bubble.getText().toString())) {
                return bubble;
            }
        }
        return null;
    }

    /**
     * The click goes to the inner bubble text view, which is where the tests expect the page's tap
     * handling.
     */
    private static void tap(CompoundBubbleView bubble) {
        bubble.getBubbleTextView().performClick();
    }
}
