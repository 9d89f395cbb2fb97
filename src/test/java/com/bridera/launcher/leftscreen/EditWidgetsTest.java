package com.bridera.launcher.leftscreen;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.Waits;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.ui.component.CellLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditWidgetsTest {

    private static void touch(View view, int action, long down, View row) {
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.getWidth() / 3f,
                row.getTop() + row.getHeight() / 2f, 0);
        view.dispatchTouchEvent(ev);
    }

    /** Long-presses row from and lets it go over row to. */
    static void drag(ListView list, int from, int to) {
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, list.getChildAt(from));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        touch(list, MotionEvent.ACTION_MOVE, down, list.getChildAt(to));
        touch(list, MotionEvent.ACTION_UP, down, list.getChildAt(to));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editingReordersAndDeletesTheLeftScreensWidgets() throws Exception {
        long people = LeftScreenTest.addCard(RecentPeopleItem.class, 0, 8);
        long apps = LeftScreenTest.addCard(RecentAppItem.class, 8, 8);
        Launcher launcher = LeftScreenTest.start();
        launcher.getWorkspace().snapToPage(0);
        CellLayout cards = launcher.getWorkspace().getCellLayout(0L);
        View peopleCard = cards.getChildAt(0, 0);
        View appsCard = cards.getChildAt(0, 8);

        launcher.findViewById(R.id.edit_widget_view).performClick();
        ListView list = launcher.findViewById(R.id.widget_edit_listview);
        Waits.until(() -> list.getChildCount() == 3);
        LeftScreenTest.runFrames(500);
        assertEquals("(4 x 2)Recent people", ((TextView) list.getChildAt(0).findViewById(R.id.widget_name)).getText().toString());
        assertEquals("(4 x 2)Recent apps", ((TextView) list.getChildAt(1).findViewById(R.id.widget_name)).getText().toString());
        LeftScreenTest.png(launcher, "edit");

        drag(list, 0, 1);

        assertEquals("(4 x 2)Recent people", ((TextView) list.getChildAt(1).findViewById(R.id.widget_name)).getText().toString());
        assertEquals(0, ExpandCardTest.stored(apps)[0]);
        assertEquals(8, ExpandCardTest.stored(people)[0]);
        LeftScreenTest.runFrames(100);
        assertSame(appsCard, cards.getChildAt(0, 0));
        assertSame(peopleCard, cards.getChildAt(0, 8));

        list.getChildAt(1).findViewById(R.id.delete_btn_line).performClick();
        LeftScreenTest.runFrames(100);

        assertNull(ExpandCardTest.stored(people));
        assertNull(peopleCard.getParent());
        assertEquals(8, cards.getCountY());
        assertEquals(2, list.getChildCount());
    }
}
