package com.bridera.launcher.leftscreen;

import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CompoundBubbleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentCardsTest {

    /** Taps the card's line to load it and waits until its bubbles are there. */
    private static CellLayout open(Launcher launcher, int card) throws Exception {
        View cardView = launcher.getWorkspace().getCellLayout(0L).getChildAt(0, card);
        cardView.findViewById(R.id.open_contacts).performClick();
        return LeftScreenTest.waitForBubbles(cardView);
    }

    private static String name(CellLayout grid, int x, int y) {
        return ((CompoundBubbleView) grid.getChildAt(x, y)).getText().toString();
    }

    @Test
    public void recentPeopleAreTheMostCalledContactsInTwoRows() throws Exception {
        TestContacts.install();
        String[] names = {"Ann", "Bob", "Cid", "Dan", "Eve", "Fay"};
        for (int i = 0; i < names.length; i++) {
            TestContacts.addContact(i + 1, names[i], "555-0" + i);
        }
        // Eve most, then Bob, Ann, Dan, Cid; Fay never; an unknown number is left out.
        int[] calls = {3, 5, 1, 2, 9, 0};
        for (int i = 0; i < names.length; i++) {
            TestContacts.addCalls("555-0" + i, calls[i]);
        }
        TestContacts.addCalls("555-99", 20);
        LeftScreenTest.addCard(RecentPeopleItem.class, 0, 8);
        Launcher launcher = LeftScreenTest.start();
        launcher.getWorkspace().snapToPage(0);

        CellLayout grid = open(launcher, 0);

        assertEquals("Eve", name(grid, 0, 0));
        assertEquals("Bob", name(grid, 1, 0));
        assertEquals("Ann", name(grid, 2, 0));
        assertEquals("Dan", name(grid, 3, 0));
        assertEquals("Cid", name(grid, 0, 1));
        assertEquals(5, grid.getShortcutAndWidgetContainer().getChildCount());
        View card = launcher.getWorkspace().getCellLayout(0L).getChildAt(0, 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.arrow_line).getVisibility());
        LeftScreenTest.png(launcher, "people");

        ((CompoundBubbleView) grid.getChildAt(1, 0)).getBubbleTextView().performClick();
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
        TestPhone.used("com.example.mail", UsageStatsManager.INTERVAL_DAILY, now - 30000, 1);
        TestPhone.used("com.example.maps", UsageStatsManager.INTERVAL_DAILY, now - 10000, 1);
        LeftScreenTest.addCard(RecentAppItem.class, 0, 8);
        Launcher launcher = LeftScreenTest.start();
        launcher.getWorkspace().snapToPage(0);
        View card = launcher.getWorkspace().getCellLayout(0L).getChildAt(0, 0);
        assertEquals(launcher.getString(R.string.recently_app),
                ((android.widget.TextView) card.findViewById(R.id.re_pop_name)).getText().toString());

        CellLayout grid = open(launcher, 0);

        assertEquals("Maps", name(grid, 0, 0));
        assertEquals("Mail", name(grid, 1, 0));
        assertNull(grid.getChildAt(2, 0));
        LeftScreenTest.png(launcher, "apps");
        ((CompoundBubbleView) grid.getChildAt(0, 0)).getBubbleTextView().performClick();
        assertEquals(maps, shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
