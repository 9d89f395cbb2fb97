/*
 * Robolectric tests of the left screen's quick search panel, using a contacts provider filled by
 * TestContacts and apps installed through LeftScreenTest and TestPhone. Each test opens the panel
 * from the search line, types into the input and waits for result rows to appear. It then checks
 * which rows show and which part of each title is highlighted, and what activity a tap starts. The
 * first test also checks that a Chinese name is found by its pinyin, that the internet search row
 * starts a search URL, and that back closes the panel. The second test holds the contacts query
 * while text is typed, so that results for a superseded query are not shown, and checks that a tap
 * outside the results closes the panel.
 */
package com.bridera.launcher.leftscreen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.Waits;
import com.bridera.launcher.main.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickSearchTest {

    /** The characters of row's text painted as matched. */
    private static String highlighted(TextView row) {
        // The cast assumes the row text carries spans. Every ForegroundColorSpan's text is joined
        // in the order getSpans returns it. For example, a span over 0..2 of "Mary Major" gives
        // "Ma".
        Spanned text = (Spanned) row.getText();
        StringBuilder marked = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            marked.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        return marked.toString();
    }

    /** Types text and waits for a result row showing shown. */
    private static TextView search(TextView input, View results, String text, String shown) throws Exception {
        // Setting the text starts the search. The row is looked up again after the wait because
        // the wait's condition cannot hand back the view it found.
        input.setText(text);
        Waits.until(() -> LeftScreenTest.findText(results, shown) != null);
        return LeftScreenTest.findText(results, shown);
    }

    /**
     * The title sits two levels below the view that takes the click, so this depends on the result
     * row's layout nesting.
     */
    private static void tapRow(TextView title) {
        ((View) title.getParent().getParent()).performClick();
    }

    @Test
    public void typedTextFindsAppsAndContactsByNameAndIsPassedOn() throws Exception {
        // install clears contacts and calls left by earlier tests before these are added.
        TestContacts.install();
        TestContacts.addContact(7, "Mary Major", "555-01");
        TestContacts.addContact(8, "张三", "555-02");
        ComponentName maps = LeftScreenTest.installApp("com.example.maps", "Maps");
        // Registers an activity that takes https VIEW intents, the kind of intent the internet
        // search row is checked to start below.
        ComponentName browser = TestPhone.installApp("com.example.browser", false, true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        TestPhone.packages().addIntentFilterForActivity(browser, web);
        Launcher launcher = LeftScreenTest.start();
        View container = launcher.findViewById(R.id.search_page_container);

        // Tapping the search line opens the panel, and 300 ms of frames let it finish opening
        // before its visibility is checked.
        launcher.findViewById(R.id.left_search_line).performClick();
        LeftScreenTest.runFrames(300);
        assertEquals(View.VISIBLE, container.getVisibility());
        TextView input = container.findViewById(R.id.search_box_input);
        View results = container.findViewById(R.id.expand_view);

        // "ma" finds both "Mary Major" and "Maps", and both section headers must show.
        TextView mary = search(input, results, "ma", "Mary Major");
        assertNotNull(LeftScreenTest.findText(results, launcher.getString(R.string.result_app)));
        assertNotNull(LeftScreenTest.findText(results, launcher.getString(R.string.result_people)));
        // Only the typed part is painted, in the title's own case: "ma" marks "Ma".
        assertEquals("Ma", highlighted(mary));
        TextView mapsRow = LeftScreenTest.findText(results, "Maps");
        assertEquals("Ma", highlighted(mapsRow));
        assertNull(LeftScreenTest.findText(results, "Notes"));

        // Tapping the app row starts that app's component. Tapping the contact row views
        // contacts/7, the id given to addContact above.
        tapRow(mapsRow);
        assertEquals(maps, shadowOf(launcher).getNextStartedActivity().getComponent());
        tapRow(mary);
        Intent contact = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("content://com.android.contacts/contacts/7", contact.getDataString());

        // A Chinese name is found by its pinyin.
        search(input, results, "zhang", "张三");

        // A query with a space: the space is sent as %20 in the search URL, and the tap also
        // closes the panel.
        search(input, results, "new maps", launcher.getString(R.string.search_internet));
        LeftScreenTest.findText(results, launcher.getString(R.string.search_internet)).performClick();
        assertEquals("https://www.google.com/search?q=new%20maps", shadowOf(launcher).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, container.getVisibility());

        // The panel is reopened and let settle, so back has an open panel to close.
        launcher.findViewById(R.id.left_search_line).performClick();
        LeftScreenTest.runFrames(300);
        launcher.onBackPressed();
        LeftScreenTest.runFrames(300);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void textTypedWhileTheListsLoadShowsTheLastQueryAndATapBesideTheResultsCloses() throws Exception {
        TestContacts.install();
        TestContacts.addContact(7, "Mary Major", "555-01");
        LeftScreenTest.installApp("com.example.maps", "Maps");
        Launcher launcher = LeftScreenTest.start();
        View container = launcher.findViewById(R.id.search_page_container);
        // The latch is set only after start, so only contacts queries made once the panel opens
        // wait on it; TestContacts.query waits for it at most 10 s.
        TestContacts.hold = new CountDownLatch(1);
        launcher.findViewById(R.id.left_search_line).performClick();
        LeftScreenTest.runFrames(300);
        TextView input = container.findViewById(R.id.search_box_input);
        View results = container.findViewById(R.id.expand_view);

        // "m" finds Mary and Maps, "map" only Maps; the lists come in between.
        input.setText("m");
        // Real sleeps give each typed query time to be taken up while the contacts list is still
        // held. The countdown then lets the list through after both were typed.
        Thread.sleep(500);
        input.setText("map");
        Thread.sleep(600);
        TestContacts.hold.countDown();
        Waits.until(() -> LeftScreenTest.findText(results, "Maps") != null);
        // Extra time and frames give any late result for "m" a chance to show. Mary must still be
        // absent, since only "map" is current.
        Thread.sleep(1000);
        LeftScreenTest.runFrames(100);
        assertNull(LeftScreenTest.findText(results, "Mary Major"));

        // With the text cleared, a press and release 20 px above the container's bottom edge,
        // sharing one down time, land beside the results.
        input.setText("");
        long down = SystemClock.uptimeMillis();
        LeftScreenTest.touch(container, MotionEvent.ACTION_DOWN, down, 100, container.getHeight() - 20);
        LeftScreenTest.touch(container, MotionEvent.ACTION_UP, down, 100, container.getHeight() - 20);
        LeftScreenTest.runFrames(300);
        assertEquals(View.GONE, container.getVisibility());
    }
}
