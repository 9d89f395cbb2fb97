/*
 * Tests the fast-scroll index bar of all apps with native graphics so that drawn pixels can be
 * inspected. The bar's layout is rebuilt from the same dimension resources: a top margin, then
 * sixteen rows of equal height, starting at barLeft. Each row is as tall as the smaller of the
 * maximum row height and the remaining view height divided by 16. highlighted finds the current
 * entry by a pure white pixel inside a row band, and topCell and topLetter read what the grid
 * shows at its top. One test taps a letter; the other drags the list and checks the highlight
 * follows the top section while moving and after the list settles.
 */
package com.bridera.launcher.allapps;

import android.app.usage.UsageStatsManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.ui.component.CompoundBubbleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FastScrollTest {

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Whether the index entry in rows [top, top + height) is drawn in white, as the current one is.
     */
    private static boolean highlighted(Bitmap screen, int left, int top, int height) {
        for (int y = top; y < top + height; y++) {
            // The scan runs from the left edge of the bar to the bitmap's right edge, over every
            // pixel row of the band.
            for (int x = left; x < screen.getWidth(); x++) {
                // Only exactly opaque white matches, so entries drawn in any other colour, and
                // blended edge pixels, do not count as highlighted.
                if (screen.getPixel(x, y) == 0xFFFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first app cell below the grid's top padding.
     */
    private static String topCell(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // getTop at or below the top padding means the cell is fully clear of it. A cell
            // scrolled partly under the padding is skipped here, while topLetter still counts it.
            if (child instanceof CompoundBubbleView && child.getTop() >= grid.getPaddingTop()) {
                return ((CompoundBubbleView) child).getText().toString();
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, with meta state 0. The event is recycled
        // after dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * All apps over eighteen apps, one of them new and one recent. The index: New, Recent, A, B,
     * C, D, E, F, G, M, N, P, R, S, W, Z, one row each.
     */
    private static Launcher openAllAppsOfManyApps() {
        String[] names = {"Apple", "Avocado", "Banana", "Calendar", "Camera", "Clock", "Dates", "Email", "Files",
                "Gallery", "Maps", "Music", "Notes", "Phone", "Photos", "Settings", "Weather", "Zoo"};
        for (String name : names) {
            // Eighteen apps with install time 0, plus Radio below, give letter sections from A to
            // Z.
            AllAppsTest.installApp("com.example." + name.toLowerCase(), name, 0);
        }
        recentlyInstalled("Radio");
        // Maps gets three launches a minute ago in the daily stats, which puts it in the Recent
        // section.
        TestPhone.used("com.example.maps", UsageStatsManager.INTERVAL_DAILY, System.currentTimeMillis() - 60000, 3);
        return AllAppsTest.openAllApps();
    }

    @Test
    public void touchingALetterScrollsTheGridToItsSectionAndHighlightsIt() {
        Launcher launcher = openAllAppsOfManyApps();
        View appsView = launcher.findViewById(R.id.apps_view);
        Resources res = launcher.getResources();
        int top = res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_top_margin);
        // Example: a maximum row of 40 px, a view 900 px tall and a top margin of 100 give (900 −
        // 100) / 16 = 50, so each row is 40 px.
        int row = Math.min(res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_single_max_height),
                (appsView.getHeight() - top) / 16);
        int barLeft = appsView.getWidth() - res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_width)
                - res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_padding_right);
        // C is the fifth entry (New, Recent, A, B, C), index 4, so its band starts at top + 4 *
        // row. It is touched 4 px inside the bar at the band's middle.
        int cRow = top + 4 * row;
        // The grid opens with Radio in the New section and Maps in Recent, and C is not
        // highlighted before the touch.
        assertTrue(AllAppsTest.cells(launcher).startsWith("| Radio | Maps | Apple Avocado Banana |"));
        assertFalse(highlighted(draw(appsView), barLeft, cRow, row));

        touch(appsView, MotionEvent.ACTION_DOWN, barLeft + 4, cRow + row / 2);
        touch(appsView, MotionEvent.ACTION_UP, barLeft + 4, cRow + row / 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals("Calendar", topCell(AllAppsTest.grid(launcher)));
        Bitmap screen = draw(appsView);
        assertTrue(highlighted(screen, barLeft, cRow, row));
        // The A entry, index 2, is no longer highlighted once C is current.
        assertFalse(highlighted(screen, barLeft, top + 2 * row, row));
    }

    /**
     * The letter of the index row drawn highlighted, '-' for none (New and Recent, drawn as icons,
     * left aside).
     */
    private static char highlightedLetter(View appsView) {
        Resources res = appsView.getResources();
        int top = res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_top_margin);
        int row = Math.min(res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_single_max_height),
                (appsView.getHeight() - top) / 16);
        int barLeft = appsView.getWidth() - res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_width)
                - res.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_padding_right);
        Bitmap screen = draw(appsView);
        // The loop starts at 2 to skip New and Recent. The index string maps a row index to its
        // letter, so its first two characters are never read.
        for (int i = 2; i < 16; i++) {
            if (highlighted(screen, barLeft, top + i * row, row)) {
                return "NRABCDEFGMNPRSWZ".charAt(i);
            }
        }
        return '-';
    }

    /**
     * The first letter of the first app cell not hidden under the grid's top padding.
     */
    private static char topLetter(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // getBottom above the top padding means part of the cell is still visible, so a cell
            // half under the padding counts.
            if (child instanceof CompoundBubbleView && child.getBottom() > grid.getPaddingTop()) {
                return ((CompoundBubbleView) child).getText().charAt(0);
            }
        }
        return '-';
    }

    @Test
    public void aFingerScrollHighlightsTheSectionAtTheTopWhileMovingAndAtRest() {
        Launcher launcher = openAllAppsOfManyApps();
        View appsView = launcher.findViewById(R.id.apps_view);
        RecyclerView grid = AllAppsTest.grid(launcher);
        int x = grid.getWidth() / 2;
        // The finger starts 20 px above the grid's bottom and moves up 15 px per step: sixteen
        // steps make 240 px.
        int y = grid.getHeight() - 20;
        touch(appsView, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 16; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(appsView, MotionEvent.ACTION_MOVE, x, y - 15 * i);
            char letter = highlightedLetter(appsView);
            // At each step, either nothing is highlighted or the highlighted letter matches the
            // first letter of the top visible cell.
            assertTrue(letter == '-' || letter == topLetter(grid));
        }
        assertEquals('A', highlightedLetter(appsView));
        touch(appsView, MotionEvent.ACTION_UP, x, y - 15 * 16);
        // Three seconds of looper time let the list come to rest after the finger lifts, with the
        // C section at the top and highlighted.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals('C', topLetter(grid));
        assertEquals('C', highlightedLetter(appsView));
    }

    private static void recentlyInstalled(String name) {
        AllAppsTest.installApp("com.example." + name.toLowerCase(), name, System.currentTimeMillis());
    }
}
