/*
 * Robolectric tests of the left screen's recent people and recent apps cards. Each test places one
 * card at cell (0, 0) of the card list before the launcher starts, opens it through
 * LeftScreenTest.open and reads its CellLayout grid cell by cell. People are ranked by how often
 * their number appears in the TestContacts call log. Apps are ordered by last use from TestPhone's
 * usage records, and the apps card is reloaded when a stopped home screen comes back. The last
 * test drives a Launcher's lifecycle through an ActivityController to check that destroying it
 * leaves no extra contacts observer behind.
 */
package com.bridera.launcher.leftscreen;

import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.Waits;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherTest;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CompoundBubbleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentCardsTest {

    /**
     * Cells are addressed by column and row. The cast assumes a CompoundBubbleView sits there, and
     * an empty cell gives null.
     */
    private static CompoundBubbleView bubble(CellLayout grid, int x, int y) {
        return (CompoundBubbleView) grid.getChildAt(x, y);
    }

    @Test
    public void recentPeopleAreTheMostCalledContactsInTwoRows() throws Exception {
        TestContacts.install();
        // Contact i gets id i + 1 and number "555-0" + i. It is logged as called calls[i] times,
        // so Eve 9, Bob 5, Ann 3, Dan 2, Cid 1 and Fay 0.
        String[] names = {"Ann", "Bob", "Cid", "Dan", "Eve", "Fay"};
        // Eve most, then Bob, Ann, Dan, Cid; Fay never; an unknown number is left out.
        int[] calls = {3, 5, 1, 2, 9, 0};
        for (int i = 0; i < names.length; i++) {
            TestContacts.addContact(i + 1, names[i], "555-0" + i);
            TestContacts.addCalls("555-0" + i, calls[i]);
        }
        // 20 calls to a number no contact has: phone_lookup finds nobody, and it must not show
        // despite having the most calls.
        TestContacts.addCalls("555-99", 20);
        LeftScreenTest.addCard(RecentPeopleItem.class, 0);
        Launcher launcher = LeftScreenTest.start();
        View card = LeftScreenTest.cards(launcher).getChildAt(0, 0);

        CellLayout grid = LeftScreenTest.open(card);

        // Four per row: index i goes to column i % 4, row i / 4, so the fifth, Cid, lands at (0,
        // 1).
        String[] shown = {"Eve", "Bob", "Ann", "Dan", "Cid"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], bubble(grid, i % 4, i / 4).getText().toString());
        }
        assertEquals(5, grid.getShortcutAndWidgetContainer().getChildCount());
        assertEquals(View.VISIBLE, card.findViewById(R.id.arrow_line).getVisibility());
        // Cell (1, 0) is Bob, the second contact, so his id is 2 and the intent views contacts/2.
        bubble(grid, 1, 0).getBubbleTextView().performClick();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("content://com.android.contacts/contacts/2", opened.getDataString());
    }

    @Test
    public void recentAppsAreTheLastUsedAppsAndATapStartsOne() throws Exception {
        // The card must not go by whether contacts were loaded.
        ContactLoader.contactsLoaded = false;
        long now = System.currentTimeMillis();
        ComponentName maps = LeftScreenTest.installApp("com.example.maps", "Maps");
        LeftScreenTest.installApp("com.example.mail", "Mail");
        LeftScreenTest.installApp("com.example.game", "Game");
        // Mail used 30 s ago and Maps 10 s ago: the newest comes first, and Game, with no usage,
        // gets no cell.
        TestPhone.used("com.example.mail", UsageStatsManager.INTERVAL_DAILY, now - 30000, 1);
        TestPhone.used("com.example.maps", UsageStatsManager.INTERVAL_DAILY, now - 10000, 1);
        LeftScreenTest.addCard(RecentAppItem.class, 0);
        Launcher launcher = LeftScreenTest.start();
        View card = LeftScreenTest.cards(launcher).getChildAt(0, 0);
        assertEquals(launcher.getString(R.string.recently_app), ((TextView) card.findViewById(R.id.re_pop_name)).getText().toString());

        CellLayout grid = LeftScreenTest.open(card);

        assertEquals("Maps", bubble(grid, 0, 0).getText().toString());
        assertEquals("Mail", bubble(grid, 1, 0).getText().toString());
        assertNull(grid.getChildAt(2, 0));
        bubble(grid, 0, 0).getBubbleTextView().performClick();
        assertEquals(maps, shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void backOnTheHomeScreenTheRecentAppsCardShowsTheAppsUsedMeanwhile() throws Exception {
        long now = System.currentTimeMillis();
        LeftScreenTest.installApp("com.example.maps", "Maps");
        LeftScreenTest.installApp("com.example.chess", "Chess");
        TestPhone.used("com.example.maps", UsageStatsManager.INTERVAL_DAILY, now - 10000, 1);
        LeftScreenTest.addCard(RecentAppItem.class, 0);
        LauncherTest.notFirstStart();
        // Built through a controller rather than LeftScreenTest.start so the test can pause, stop
        // and resume it.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        CellLayout grid = LeftScreenTest.open(LeftScreenTest.cards(home.get()).getChildAt(0, 0));
        // At first only Maps has been used, so the second cell is empty.
        assertNull(grid.getChildAt(1, 0));

        // Chess is played, then the home screen comes back to the front.
        home.pause().stop();
        // Chess is recorded at now, newer than Maps, while the home screen is stopped. After
        // resuming, the card has to reload, which the wait covers.
        TestPhone.used("com.example.chess", UsageStatsManager.INTERVAL_DAILY, now, 1);
        home.restart().start().resume();
        Waits.until(() -> grid.getChildAt(1, 0) != null);
        assertEquals("Chess", bubble(grid, 0, 0).getText().toString());
        assertEquals("Maps", bubble(grid, 1, 0).getText().toString());
    }

    @Test
    public void aDestroyedHomeScreensPeopleCardStopsWatchingTheContacts() {
        LeftScreenTest.addCard(RecentPeopleItem.class, 0);
        LauncherTest.notFirstStart();
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        Uri data = Uri.parse("content://com.android.contacts/data");
        // One observer on the contacts data URI for the first home screen. After it is destroyed
        // and another Launcher is set up, the count stays 1; a kept observer would make it 2.
        assertEquals(1, shadowOf(home.get().getContentResolver()).getContentObservers(data).size());
        home.pause().stop().destroy();
        Robolectric.buildActivity(Launcher.class).setup();
        assertEquals(1, shadowOf(home.get().getContentResolver()).getContentObservers(data).size());
    }
}
