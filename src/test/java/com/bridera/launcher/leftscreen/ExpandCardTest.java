package com.bridera.launcher.leftscreen;

import android.database.Cursor;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherSettings;
import com.bridera.launcher.ui.component.CellLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpandCardTest {

    /** The stored cellY, spanY and customAppWidgetExpanded of item id. */
    static int[] stored(long id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Items.CONTENT_URI,
                new String[]{"cellY", "spanY", "customAppWidgetExpanded"}, "_id=?", new String[]{Long.toString(id)}, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new int[]{c.getInt(0), c.getInt(1), c.getInt(2)};
        }
    }

    @Test
    public void theArrowExpandsAndCollapsesTheCardAndTheStoreKeepsIt() throws Exception {
        TestContacts.install();
        for (int i = 0; i < 6; i++) {
            TestContacts.addContact(i + 1, "Friend " + i, "555-0" + i);
            TestContacts.addCalls("555-0" + i, i + 1);
        }
        long people = LeftScreenTest.addCard(RecentPeopleItem.class, 0, 8);
        long apps = LeftScreenTest.addCard(RecentAppItem.class, 8, 8);
        Launcher launcher = LeftScreenTest.start();
        launcher.getWorkspace().snapToPage(0);
        CellLayout cards = launcher.getWorkspace().getCellLayout(0L);
        View card = cards.getChildAt(0, 0);
        View appsCard = cards.getChildAt(0, 8);
        card.findViewById(R.id.open_contacts).performClick();
        LeftScreenTest.waitForBubbles(card);
        int row = launcher.getResources().getDimensionPixelSize(R.dimen.widget_cell_layout_fixed_cell_height);

        card.findViewById(R.id.arrow_line).performClick();
        LeftScreenTest.runFrames(500);

        assertEquals(13 * row, card.getHeight());
        assertEquals(180f, card.findViewById(R.id.arrow_icon).getRotation(), 0f);
        assertSame(appsCard, cards.getChildAt(0, 13));
        assertEquals(21, cards.getCountY());
        LeftScreenTest.png(launcher, "expanded");
        assertEquals(13, stored(people)[1]);
        assertEquals(1, stored(people)[2]);
        assertEquals(13, stored(apps)[0]);

        // A new home screen shows it expanded as stored.
        launcher.finish();
        launcher = LeftScreenTest.start();
        card = launcher.getWorkspace().getCellLayout(0L).getChildAt(0, 0);
        assertEquals(13 * row, card.getHeight());
        card.findViewById(R.id.open_contacts).performClick();
        LeftScreenTest.waitForBubbles(card);

        card.findViewById(R.id.arrow_line).performClick();
        LeftScreenTest.runFrames(500);

        assertEquals(8 * row, card.getHeight());
        assertEquals(0, stored(people)[2]);
        assertEquals(8, stored(people)[1]);
        assertEquals(8, stored(apps)[0]);
    }
}
