/*
 * Covers the launcher settings page. The freeze icon switch flips KEY_FREEZE_ICON_VISIBLE in the
 * FrozenSpDao prefs, swaps the row's on and off drawables, and removes or restores the freeze icon
 * on a running desktop. The page also has General settings, Clean log and About rows, each checked
 * for the page it opens, and a default-launcher row. That row is hidden when this app is the
 * default home and shown when another home activity is preferred. Rows are found by their visible
 * name, so order is checked with indexOfChild.
 */
package com.bridera.launcher.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.launcher.Frozen.FrozenSpDao;
import com.bridera.launcher.R;
import com.bridera.launcher.main.FakeHome;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.model.ItemConstants;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.launcher.ui.process.ProcessLogActivity;
import com.bridera.support.locator.PrefsRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingPageActivityTest {

    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    @Test
    public void freezeIconSwitchHidesAndShowsTheDesktopsFreezeIcon() {
        Intent freeze = ItemConstants.buildIntent(ItemConstants.FROZEN_KEY);
        // The freeze entry uses its built intent and item type 100 at (0,0), next to a Notes
        // shortcut at (1,0). Removing the freeze icon therefore leaves the (0,0) cell empty.
        HomeRun.addToDesktop(freeze, "Frozen apps", 100, 1, 0, 0);
        HomeRun.addToDesktop(new Intent(Intent.ACTION_MAIN).setPackage("com.example.notes"), "Notes", 0, 1, 1, 0);
        Launcher launcher = HomeRun.startLauncher();
        LauncherSettingPageActivity page = Robolectric.buildActivity(LauncherSettingPageActivity.class).setup().get();
        // This launcher is the default home: no row to make it so.
        assertEquals(View.GONE, row(page, "Set as default launcher").getVisibility());
        SettingItemView row = row(page, "Freeze icon on the desktop");
        // getCreatedFromResId tells which drawable resource the row's icon was made from.
        assertEquals(R.drawable.icon_on_104, shadowOf(row.itemIcon.getDrawable()).getCreatedFromResId());

        // The switch is the row's icon view. idleModel lets the launcher update the desktop before
        // the cell is read.
        row.itemIcon.performClick();
        HomeRun.idleModel();
        // Each getBoolean default is the opposite of the expected value, so the check fails if the
        // key was never written.
        assertFalse(PrefsRegistry.getInstance(FrozenSpDao.class).getBoolean("KEY_FREEZE_ICON_VISIBLE", true));
        assertEquals(R.drawable.icon_off_104, shadowOf(row.itemIcon.getDrawable()).getCreatedFromResId());
        assertNull(firstCell(launcher));

        row.itemIcon.performClick();
        HomeRun.idleModel();
        assertTrue(PrefsRegistry.getInstance(FrozenSpDao.class).getBoolean("KEY_FREEZE_ICON_VISIBLE", false));
        assertEquals(R.drawable.icon_on_104, shadowOf(row.itemIcon.getDrawable()).getCreatedFromResId());
        CompoundBubbleView icon = firstCell(launcher);
        assertEquals("Frozen apps", icon.getText().toString());
        icon.getBubbleTextView().performClick();
        // Tapping the restored icon starts the component named in the freeze intent.
        assertEquals(freeze.getComponent(), shadowOf(launcher).getNextStartedActivity().getComponent());

        // The rows before About open the general settings and the clean log.
        LinearLayout rows = (LinearLayout) page.findViewById(R.id.set_page);
        // General settings must sit exactly two rows before About.
        assertEquals(rows.indexOfChild(row(page, "About")) - 2, rows.indexOfChild(row(page, "General settings")));
        String[][] pages = {{"General settings", GeneralSettingsActivity.class.getName()},
                {"Clean log", ProcessLogActivity.class.getName()}, {"About", LauncherSettingAboutActivity.class.getName()}};
        // Each click pops one started intent, which is checked by class name.
        for (String[] rowAndPage : pages) {
            row(page, rowAndPage[0]).performClick();
            assertEquals(rowAndPage[1], shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anotherDefaultHomeOffersTheHomeChooserThroughFakeHome() throws Exception {
        ComponentName fakeHome = new ComponentName(RuntimeEnvironment.getApplication(), FakeHome.class);
        // FakeHome is installed disabled, and MATCH_DISABLED_COMPONENTS is needed for
        // getActivityInfo to return it.
        assertFalse(pm.getActivityInfo(fakeHome, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
        // Another home app is the one the system starts.
        ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
        shadowOf(pm).addActivityIfNotPresent(other);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(other, home);
        // The HOME filter plus a preferred activity make the other app the resolved home, so the
        // page sees that this launcher is not the default.
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[]{other}, other);

        LauncherSettingPageActivity page = Robolectric.buildActivity(LauncherSettingPageActivity.class).setup().get();
        SettingItemView row = row(page, "Set as default launcher");
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();

        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The started intent is checked by action and category only.
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // FakeHome is on only while the chooser is opened.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(fakeHome));
    }

    /**
     * Walks set_page's direct children, skips any that are not SettingItemView, and matches the
     * exact set_item_name text. A missing name fails with an AssertionError instead of returning
     * null.
     */
    private static SettingItemView row(LauncherSettingPageActivity page, String name) {
        LinearLayout rows = (LinearLayout) page.findViewById(R.id.set_page);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            if (child instanceof SettingItemView
                    && name.equals(((TextView) child.findViewById(R.id.set_item_name)).getText().toString())) {
                return (SettingItemView) child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The freeze icon was stored at (0,0) of page 1, so null here means that cell is empty.
     */
    private static CompoundBubbleView firstCell(Launcher launcher) {
        return (CompoundBubbleView) launcher.getWorkspace().getPageWithId(1).getContainedCellLayout().getChildAt(0, 0);
    }
}
