/*
 * Drives the search overlay of LauncherExtension with synthetic swipes from the workspace's left
 * edge and checks the overlay's visibility and horizontal translation. A half-width drag shows the
 * overlay tracking the finger, lifting the finger settles it open, and back hides it. A swipe of a
 * fifth of the width lets it slide away again. swipeFromLeftEdgeTo feeds the DOWN, MOVE and
 * optional UP events, and the tests then idle the main looper so the settle animation can finish
 * before they assert.
 */
package com.bridera.launcher.testing;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.main.LauncherTest;
import com.bridera.launcher.main.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherExtensionTest {

    /**
     * A finger put down at the workspace's left edge and moved right to x, held there.
     */
    private static void swipeFromLeftEdgeTo(Workspace workspace, float x, boolean lift) {
        // Every event uses t as both down time and event time, so only the positions change
        // between events.
        long t = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 200, 0));
        // Moves go in 20 px steps from 20 up to, but not including, x, so the workspace sees a
        // stream of moves instead of one jump. For example, x = 50 gives moves at 20 and 40, and
        // the next line adds 50.
        for (float step = 20; step < x; step += 20) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, step, 200, 0));
        }
        // The last move lands exactly on x, whatever remainder the 20 px steps left.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
        // With lift false the finger stays down, so the caller can check the overlay mid-gesture
        // and send its own UP.
        if (lift) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 200, 0));
        }
    }

    @Test
    public void swipeInShowsTracksAndSettlesTheSearchOverlayAndBackHidesIt() {
        LauncherTest.notFirstStart();
        LauncherExtension launcher = Robolectric.buildActivity(LauncherExtension.class).setup().get();
        Workspace workspace = launcher.getWorkspace();
        View overlay = launcher.findViewById(R.id.search_overlay);
        int width = overlay.getMeasuredWidth();
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // Half way in, the overlay shows and follows the finger.
        swipeFromLeftEdgeTo(workspace, width / 2f, false);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // With the finger at width / 2, the overlay's left edge is expected at -width / 2 (within
        // 2 px), so exactly the dragged-in part shows.
        assertEquals(-width / 2f, overlay.getTranslationX(), 2f);

        // Lifted past 25 %, it slides fully open and stays.
        workspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 2f, 200, 0));
        // One second of main-looper time lets the opening animation reach its end before the
        // translation is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, overlay.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        launcher.onBackPressed();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void aShortSwipeLetsTheOverlayGoAgain() {
        LauncherTest.notFirstStart();
        LauncherExtension launcher = Robolectric.buildActivity(LauncherExtension.class).setup().get();
        View overlay = launcher.findViewById(R.id.search_overlay);

        // width / 5 is 20 %, below the 25 % named in the first test, so after the lift the overlay
        // is expected to go away.
        swipeFromLeftEdgeTo(launcher.getWorkspace(), overlay.getMeasuredWidth() / 5f, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // A negative translation shows it was left off to the left, not snapped back to 0.
        assertTrue(overlay.getTranslationX() < 0);
    }
}
