/*
 * Robolectric tests of the left screen, the workspace's page 0, whose card grid cards() returns.
 * Each test writes card rows straight into the launcher's content provider with store or addCard,
 * starts the home screen, and then compares the views with the stored cellY, spanY and expanded
 * flag read back by stored. Touches go in through dispatchTouchEvent, and runFrames advances the
 * main looper 16 ms at a time so long presses, drags and animations finish. The tests cover the
 * swipe to the page, expanding and collapsing cards across restarts, reordering and deleting in
 * the edit list, dragging and removing cards, and the first run's default card.
 */
package com.bridera.launcher.leftscreen;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.Waits;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherSettings;
import com.bridera.launcher.main.DragDropTest;
import com.bridera.launcher.main.LauncherTest;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.ItemKey;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.DragTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeftScreenTest {

    /**
     * Writes one left-screen row with container -100, screen 0 and column 0, then returns the new
     * row's _id. The id is parsed from the last path segment of the URI that insert returns.
     */
    static long store(ComponentName provider, int itemType, int cellY, int spanX, int spanY, int appWidgetId) {
        ContentValues values = new ContentValues();
        values.put("container", -100);
        values.put("itemType", itemType);
        values.put("screen", 0);
        values.put("cellX", 0);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("appWidgetProvider", provider.flattenToString());
        values.put("appWidgetId", appWidgetId);
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(LauncherSettings.Items.CONTENT_URI, values).getLastPathSegment());
    }

    /** Stores a card of the launcher (RecentPeopleItem or RecentAppItem) on the left screen. */
    static long addCard(Class<?> card, int cellY) {
        // Every card is 4 columns by 8 rows, so cards added at rows 0, 8 and 16 stack with no gap
        // between them.
        return store(new ComponentName(RuntimeEnvironment.getApplication(), card), 5, cellY, 4, 8, -100);
    }

    /** The stored cellY, spanY and customAppWidgetExpanded of item id, null when it is gone. */
    static int[] stored(long id) {
        // try-with-resources closes the cursor. When moveToFirst is false no row has that id,
        // which is how a deleted item reads as null.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Items.CONTENT_URI,
                new String[]{"cellY", "spanY", "customAppWidgetExpanded"}, "_id=?", new String[]{Long.toString(id)}, null)) {
            return c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1), c.getInt(2)} : null;
        }
    }

    /** Installs an app with a launcher activity, pkg.Main labelled label. */
    public static ComponentName installApp(String pkg, String label) {
        // The installed package's own info is changed in place, so the launcher reads these labels
        // when it loads the app.
        ComponentName cn = TestPhone.installApp(pkg, false, true);
        PackageInfo info = TestPhone.packages().getInternalMutablePackageInfo(pkg);
        info.applicationInfo.nonLocalizedLabel = label;
        info.activities[0].nonLocalizedLabel = label;
        return cn;
    }

    /** Starts the home screen, with an app on the main desktop (screen 1), showing the left screen. */
    static Launcher start() {
        LauncherTest.addToDesktop(LauncherTest.installApp("com.example.notes", "Notes"), "Notes", 1, 0, 0);
        Launcher launcher = LauncherTest.start(Launcher.class);
        // The launcher starts on another page, so it is snapped to page 0 to show the left screen.
        launcher.getWorkspace().snapToPage(0);
        return launcher;
    }

    static CellLayout cards(Launcher launcher) {
        return launcher.getWorkspace().getCellLayout(0L);
    }

    /** Lets ms of time pass a frame at a time. */
    static void runFrames(int ms) {
        // Runs in 16 ms steps and rounds up. For example, runFrames(500) runs 32 steps (t = 0, 16,
        // ..., 496), so 512 ms pass.
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The shown view under root whose text is text, or null. */
    static TextView findText(View root, String text) {
        // A TextView matches only if its text is equal and it is shown. A hidden match is skipped
        // and the search goes on.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        // The search is depth-first in child order and returns the first match it meets. A view
        // that is not a ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps card's line to load it and waits until it shows its bubbles. */
    static CellLayout open(View card) throws Exception {
        card.findViewById(R.id.open_contacts).performClick();
        CellLayout grid = card.findViewById(R.id.custom_widget_content);
        // Waits until the grid is visible and holds at least one bubble.
        Waits.until(() -> grid.getVisibility() == View.VISIBLE && grid.getShortcutAndWidgetContainer().getChildCount() > 0);
        return grid;
    }

    static void touch(View view, int action, long down, float x, float y) {
        // The caller passes the gesture's down time, so a DOWN, MOVE and UP built with the same
        // value form one gesture. The event time is always now.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static String rowText(ListView list, int row) {
        // getChildAt counts only the list's visible rows, so row is an index among the rows on
        // screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.widget_name)).getText().toString();
    }

    @Test
    public void swipingToTheFirstPageShowsTheSearchBarTheEditButtonAboveTheAppsButtonAndTheCards() {
        // Three cards fill rows 0 to 23, so the page is tall enough to scroll.
        addCard(RecentPeopleItem.class, 0);
        addCard(RecentAppItem.class, 8);
        addCard(RecentPeopleItem.class, 16);
        Launcher launcher = start();
        launcher.getWorkspace().showMainPage();
        View workspace = launcher.getWorkspace();
        long down = SystemClock.uptimeMillis();
        // A drag of 200 px to the right from the main page has to land on page 0.
        touch(workspace, MotionEvent.ACTION_DOWN, down, 50, 200);
        touch(workspace, MotionEvent.ACTION_MOVE, down, 150, 200);
        touch(workspace, MotionEvent.ACTION_UP, down, 250, 200);

        assertEquals(0, launcher.getWorkspace().getCurrentPage());
        View page = launcher.getWorkspace().getChildAt(0);
        assertTrue(page instanceof ShortcutAndServicePage);
        assertNotNull(findText(page, launcher.getString(R.string.left_search_hint)));
        assertNotNull(findText(page, launcher.getString(R.string.edit_widgets)));
        assertNotNull(findText(page, launcher.getString(R.string.recent_people_tap)));
        assertNotNull(findText(page, launcher.getString(R.string.recent_apps_tap)));
        // Scrolled to its bottom, the edit button is not under the apps button.
        ScrollView scroll = launcher.findViewById(R.id.widget_scroll_view);
        // scrollTo is clamped to the largest possible scroll, so a positive scrollY shows only
        // that the content is taller than the scroll view.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertTrue(scroll.getScrollY() > 0);
        assertTrue(LauncherTest.clearsAppsButton(launcher, launcher.findViewById(R.id.edit_widget_view)));
    }

    @Test
    public void theArrowExpandsAndCollapsesACardAndTheStoreKeepsIt() throws Exception {
        TestContacts.install();
        // Six contacts with 1 to 6 calls each, so the recent-people card has bubbles to show when
        // it is opened.
        for (int i = 0; i < 6; i++) {
            TestContacts.addContact(i + 1, "Friend " + i, "555-0" + i);
            TestContacts.addCalls("555-0" + i, i + 1);
        }
        long people = addCard(RecentPeopleItem.class, 0);
        long apps = addCard(RecentAppItem.class, 8);
        Launcher launcher = start();
        View card = cards(launcher).getChildAt(0, 0);
        View appsCard = cards(launcher).getChildAt(0, 8);
        open(card);
        int row = launcher.getResources().getDimensionPixelSize(R.dimen.widget_cell_layout_fixed_cell_height);

        // Tapping the arrow expands the card. Running 500 ms of frames lets the animation finish.
        card.findViewById(R.id.arrow_line).performClick();
        runFrames(500);

        // Expanded, the card is 13 rows tall instead of 8. The apps card below moves from row 8 to
        // row 13, and both moves are stored, with the expanded flag set to 1.
        assertEquals(13 * row, card.getHeight());
        assertEquals(180f, card.findViewById(R.id.arrow_icon).getRotation(), 0f);
        assertSame(appsCard, cards(launcher).getChildAt(0, 13));
        assertArrayEquals(new int[]{0, 13, 1}, stored(people));
        assertEquals(13, stored(apps)[0]);

        // The next home screen shows it as stored; collapsed again, it is stored so.
        launcher.finish();
        // A fresh start builds its views from the store, so the card comes back 13 rows tall
        // without being touched.
        launcher = start();
        card = cards(launcher).getChildAt(0, 0);
        assertEquals(13 * row, card.getHeight());
        open(card);
        card.findViewById(R.id.arrow_line).performClick();
        runFrames(500);
        assertEquals(8 * row, card.getHeight());
        assertArrayEquals(new int[]{0, 8, 0}, stored(people));
        assertEquals(8, stored(apps)[0]);
        // The recent apps card opens the same way.
        cards(launcher).getChildAt(0, 8).findViewById(R.id.arrow_line).performClick();
        // After the collapse the apps card sits at row 8 again. Expanding it stores cellY 8, spanY
        // 13 and expanded 1.
        runFrames(500);
        assertArrayEquals(new int[]{8, 13, 1}, stored(apps));
    }

    @Test
    public void editingReordersAndDeletesTheLeftScreensWidgets() throws Exception {
        long people = addCard(RecentPeopleItem.class, 0);
        long apps = addCard(RecentAppItem.class, 8);
        Launcher launcher = start();
        View peopleCard = cards(launcher).getChildAt(0, 0);
        View appsCard = cards(launcher).getChildAt(0, 8);

        launcher.findViewById(R.id.edit_widget_view).performClick();
        ListView list = launcher.findViewById(R.id.widget_edit_listview);
        // Two widgets give three list rows. The extra frames let the list's own animation end
        // before it is touched.
        Waits.until(() -> list.getChildCount() == 3);
        runFrames(500);
        assertEquals("(4 x 2)Recent people", rowText(list, 0));
        assertEquals("(4 x 2)Recent apps", rowText(list, 1));

        // A long press lifts the first row; it is let go over the second.
        long down = SystemClock.uptimeMillis();
        // The press is 20 px inside the first row. Idling 200 ms past the long-press timeout makes
        // the long press fire before the finger moves.
        touch(list, MotionEvent.ACTION_DOWN, down, 100, list.getChildAt(0).getTop() + 20);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        touch(list, MotionEvent.ACTION_MOVE, down, 100, list.getChildAt(1).getTop() + 20);
        touch(list, MotionEvent.ACTION_UP, down, 100, list.getChildAt(1).getTop() + 20);
        runFrames(100);

        // Dropping the first row on the second swaps the two cards' stored rows, 0 and 8. The same
        // view objects are moved in the grid, not rebuilt.
        assertEquals("(4 x 2)Recent people", rowText(list, 1));
        assertEquals(0, stored(apps)[0]);
        assertEquals(8, stored(people)[0]);
        assertSame(appsCard, cards(launcher).getChildAt(0, 0));
        assertSame(peopleCard, cards(launcher).getChildAt(0, 8));

        // Row 1 is now Recent people. Deleting it removes its stored row and its view, shrinks the
        // grid to the one remaining card's 8 rows, and leaves two list rows.
        list.getChildAt(1).findViewById(R.id.delete_btn_line).performClick();
        runFrames(100);
        assertNull(stored(people));
        assertNull(peopleCard.getParent());
        assertEquals(8, cards(launcher).getCountY());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void aDraggedCardOpensTheRowItIsDraggedToAndCardsShowTheirPaddingAndHover() {
        long people = addCard(RecentPeopleItem.class, 0);
        long apps = addCard(RecentAppItem.class, 8);
        addCard(RecentAppItem.class, 16);
        Launcher launcher = start();
        CellLayout cards = cards(launcher);
        View peopleCard = cards.getChildAt(0, 0);
        View appsCard = cards.getChildAt(0, 8);
        int row = launcher.getResources().getDimensionPixelSize(R.dimen.widget_cell_layout_fixed_cell_height);
        int[] grid = new int[2];
        cards.getShortcutAndWidgetContainer().getLocationInWindow(grid);
        int[] layer = new int[2];
        launcher.getDragLayer().getLocationInWindow(layer);
        // The grid's and the drag layer's positions in the window are subtracted, giving
        // drag-layer coordinates. x is 10 px inside the grid's left edge.
        int x = grid[0] - layer[0] + 10;
        // The card background's first layer is the shape whose colour switches to the hover colour
        // while the card is dragged.
        GradientDrawable background = (GradientDrawable) ((LayerDrawable) peopleCard.getBackground()).getDrawable(0);

        // A long press on the card picks it up, in its hover colour; then it is dragged down.
        drag(launcher, MotionEvent.ACTION_DOWN, x, grid[1] - layer[1] + row);
        // The press is one row below the card's top. Waiting past the long-press timeout picks the
        // card up.
        runFrames(ViewConfiguration.getLongPressTimeout() + 100);
        // At three rows down the finger is still over the lifted card's own rows 0 to 7.
        drag(launcher, MotionEvent.ACTION_MOVE, x, grid[1] - layer[1] + 3 * row);
        assertEquals(launcher.getColor(R.color.widgets_hover_background_color), background.getColor().getDefaultColor());
        // Past the top of the card below: that card moves up, the slot opens under it.
        drag(launcher, MotionEvent.ACTION_MOVE, x, grid[1] - layer[1] + 10 * row);
        // Ten rows down is past the top of the apps card, which starts at row 8.
        runFrames(200);

        CustomWidgetManager manager = CustomWidgetManager.getInstance();
        DragTarget.DragObject drag = new DragTarget.DragObject();
        drag.dragInfo = peopleCard.getTag();
        // During the drag the apps card has already moved to row 0, and that is stored. The
        // dragged card still reads 0 because it has not been dropped, and the slot offered to it
        // is (0, 8). Only the left screen's grid accepts it; the desktop on screen 1 refuses.
        assertSame(appsCard, cards.getChildAt(0, 0));
        assertEquals(0, stored(apps)[0]);
        assertEquals(0, stored(people)[0]);
        assertTrue(manager.canDropAt(launcher, cards, drag));
        assertArrayEquals(new int[]{0, 8}, manager.getInsertPosition(null));
        assertFalse(manager.canDropAt(launcher, launcher.getWorkspace().getCellLayout(1L), drag));

        // Let go: the card takes the open row, stored, in its own colour again.
        drag(launcher, MotionEvent.ACTION_UP, x, grid[1] - layer[1] + 10 * row);
        // On release the card fills the opened row 8, and the store is updated to match.
        runFrames(200);
        assertSame(peopleCard, cards.getChildAt(0, 8));
        assertTrue(peopleCard.isShown());
        assertEquals(8, stored(people)[0]);
        // After the drop the card below keeps the widget_padding_bottom padding, and the dragged
        // card's colour is back to the normal background.
        assertEquals(launcher.getResources().getDimensionPixelSize(R.dimen.widget_padding_bottom), appsCard.getPaddingBottom());
        assertEquals(launcher.getColor(R.color.widgets_background_color), background.getColor().getDefaultColor());
    }

    @Test
    public void aCardDraggedUpOverTheCardAboveTakesItsRow() {
        long people = addCard(RecentPeopleItem.class, 0);
        long apps = addCard(RecentAppItem.class, 8);
        Launcher launcher = start();
        CellLayout cards = cards(launcher);
        View appsCard = cards.getChildAt(0, 8);
        int row = launcher.getResources().getDimensionPixelSize(R.dimen.widget_cell_layout_fixed_cell_height);
        // After computeOffset the test uses grid as drag-layer coordinates: x is 10 px into the
        // container and y is its top edge.
        int[] grid = {10, 0};
        launcher.getDragLayer().computeOffset(cards.getShortcutAndWidgetContainer(), grid, true);

        // Picked up a row below its top, it is dragged up until its top is above the card above,
        // the finger still over that card.
        drag(launcher, MotionEvent.ACTION_DOWN, grid[0], grid[1] + 9 * row);
        // The press is at 9 * row, one row below the apps card's top at row 8. The card is picked
        // up after the long-press timeout.
        runFrames(ViewConfiguration.getLongPressTimeout() + 100);
        // Moving to half a row from the top puts the finger over the card above. Because the card
        // was grabbed one row down, its top is now above the grid.
        drag(launcher, MotionEvent.ACTION_MOVE, grid[0], grid[1] + row / 2);
        runFrames(200);
        // While the apps card is still held, the card above has already moved down to row 8, and
        // that is stored.
        assertEquals(8, stored(people)[0]);
        drag(launcher, MotionEvent.ACTION_UP, grid[0], grid[1] + row / 2);
        runFrames(200);
        assertSame(appsCard, cards.getChildAt(0, 0));
        assertEquals(0, stored(apps)[0]);
    }

    @Test
    public void aCardLetGoBelowThePageTakesTheRowOpenedForIt() {
        addCard(RecentPeopleItem.class, 0);
        long apps = addCard(RecentAppItem.class, 8);
        long last = addCard(RecentPeopleItem.class, 16);
        Launcher launcher = start();
        // The press is in the middle of the card at row 8. bottom is 5 px above the drag layer's
        // edge, and the assert checks that this is below the workspace.
        int[] at = DragDropTest.middle(launcher, cards(launcher).getChildAt(0, 8));
        int bottom = launcher.getDragLayer().getHeight() - 5;
        assertTrue(bottom > launcher.getWorkspace().getBottom());

        drag(launcher, MotionEvent.ACTION_DOWN, at[0], at[1]);
        runFrames(ViewConfiguration.getLongPressTimeout() + 100);
        drag(launcher, MotionEvent.ACTION_MOVE, at[0], bottom);
        runFrames(200);
        drag(launcher, MotionEvent.ACTION_UP, at[0], bottom);
        runFrames(200);
        // The card at row 16 moves up to 8, and the dragged card takes the row opened for it at
        // 16.
        assertEquals(8, stored(last)[0]);
        assertEquals(16, stored(apps)[0]);
        assertEquals(apps, ((ItemInfo) cards(launcher).getChildAt(0, 16).getTag()).id);
    }

    @Test
    public void theWidgetsBelowADeletedOneMoveUpAndStayThereAfterARestart() throws Exception {
        long people = addCard(RecentPeopleItem.class, 0);
        long apps = addCard(RecentAppItem.class, 8);
        long more = addCard(RecentAppItem.class, 16);
        Launcher launcher = start();

        // The top card is dropped on Remove.
        int[] at = DragDropTest.middle(launcher, cards(launcher).getChildAt(0, 0));
        drag(launcher, MotionEvent.ACTION_DOWN, at[0], at[1]);
        runFrames(ViewConfiguration.getLongPressTimeout() + 100);
        drag(launcher, MotionEvent.ACTION_MOVE, at[0], at[1] - 50);
        at = DragDropTest.middle(launcher, R.id.delete_target);
        drag(launcher, MotionEvent.ACTION_MOVE, at[0], at[1]);
        drag(launcher, MotionEvent.ACTION_UP, at[0], at[1]);
        runFrames(200);
        // Dropping on Remove deletes the stored row, and each card below moves up by the removed
        // card's 8 rows.
        assertNull(stored(people));
        assertEquals(0, stored(apps)[0]);
        assertEquals(8, stored(more)[0]);

        // The new top one goes by Edit's "-".
        launcher.findViewById(R.id.edit_widget_view).performClick();
        ListView list = launcher.findViewById(R.id.widget_edit_listview);
        Waits.until(() -> list.getChildCount() == 3);
        // Row 0 of the list is now the Recent apps card that moved up to row 0. Deleting it moves
        // the last card from row 8 up to row 0.
        list.getChildAt(0).findViewById(R.id.delete_btn_line).performClick();
        runFrames(100);
        assertEquals(0, stored(more)[0]);

        // A restart reads the rows back from the store, so the moved card must still be at the
        // top.
        launcher.finish();
        launcher = start();
        assertEquals(more, ((ItemInfo) cards(launcher).getChildAt(0, 0).getTag()).id);
    }

    /**
     * Each event gets its own down time, equal to its event time. One 16 ms frame runs after every
     * event so the drag layer handles the event before the next one.
     */
    private static void drag(Launcher launcher, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        launcher.getDragLayer().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        runFrames(16);
    }

    @Test
    public void theFirstRunsDefaultCardFillsTheTopOfTheLeftScreenInRowsFittedToTheScreen() {
        // As the first run's import stores them.
        for (Map.Entry<ItemKey, Integer> e : CustomWidgetManager.getInstance().getDefaultWidgetItems().entrySet()) {
            // Every default item is expected on container -100 and screen 0. Its map value is
            // stored as the appWidgetId, as the first run's import would store it.
            ItemKey key = e.getKey();
            assertEquals(-100, key.container);
            assertEquals(0, key.screenId);
            store(key.providerName, key.itemType, key.cellY, key.spanX, key.spanY, e.getValue());
        }
        Launcher launcher = start();

        View card = cards(launcher).getChildAt(0, 0);
        assertNotNull(findText(card, launcher.getString(R.string.recent_people_tap)));
        int row = launcher.getResources().getDimensionPixelSize(R.dimen.widget_cell_layout_fixed_cell_height);
        // The default card is 8 rows tall and as wide as the card grid.
        assertEquals(8 * row, card.getHeight());
        assertEquals(cards(launcher).getWidth(), card.getWidth());
        // Enough of the left screen's rows to cover one row of the desktop.
        CellLayout desktop = launcher.getWorkspace().getCellLayout(1L);
        // rows must be the smallest count of left-screen rows that covers one desktop row. For
        // example, with a 150 px desktop row and 40 px left rows, rows is 4, since 4 * 40 = 160 >=
        // 150 and 3 * 40 = 120 < 150.
        int rows = CustomWidgetManager.getInstance().getRowCount();
        float desktopRow = desktop.getHeight() / (float) desktop.getCountY();
        assertTrue(rows * row >= desktopRow && (rows - 1) * row < desktopRow);
    }
}
