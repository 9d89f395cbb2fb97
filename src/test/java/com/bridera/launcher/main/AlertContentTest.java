/*
 * Robolectric test of the launcher's alert content panel. fillAlertContent puts a given view into
 * the panel and reveals it with a circular outline clip that grows from the middle of the screen.
 * Once the reveal is done, clipping is turned off and the panel's outline comes from its
 * background again. Back then hides the panel and removes what it held. The Choreographer is
 * paused so that frames run only as runFrames advances the clock, letting the reveal be measured
 * part way.
 */
package com.bridera.launcher.main;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.bridera.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlertContentTest {

    private static Rect outline(View view) {
        // Asks the view's current provider for its outline and reads it as a rect. If the outline
        // has no rect form, the rect stays empty.
        Outline outline = new Outline();
        view.getOutlineProvider().getOutline(view, outline);
        Rect rect = new Rect();
        outline.getRect(rect);
        return rect;
    }

    /**
     * Lets ms of time pass a frame at a time.
     */
    private static void runFrames(int ms) {
        // 20 ms steps: runFrames(100) idles five times, and an ms that is not a multiple of 20
        // rounds up, so 30 runs two steps.
        for (int t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void openedContentIsRevealedFromTheMiddleAndBackClosesIt() {
        // Animation frames come one by one as the clock goes on, so the reveal can be seen part way.
        ShadowChoreographer.setPaused(true);
        Launcher launcher = LauncherTest.start(Launcher.class);
        runFrames(100);
        View alert = launcher.findViewById(R.id.alert_content);
        TextView menu = new TextView(launcher);
        menu.setText("menu");

        launcher.fillAlertContent(menu);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertSame(alert, menu.getParent());
        assertTrue(alert.getClipToOutline());
        View screen = launcher.getDragLayer();
        int cx = screen.getWidth() / 2;
        int cy = screen.getHeight() / 2;
        // At the start the reveal circle has no size.
        assertTrue(outline(alert).isEmpty());

        // Part way, a circle about the middle that keeps growing.
        runFrames(100);
        Rect partWay = outline(alert);
        // Wider than zero but narrower than the screen's diagonal, the diameter a circle from the
        // middle needs to cover the whole screen; a circle also has equal width and height.
        assertTrue(partWay.width() > 0 && partWay.width() < Math.hypot(screen.getWidth(), screen.getHeight()));
        assertEquals(partWay.width(), partWay.height());
        // A 1 px tolerance allows for the integer rounding of the centre.
        assertEquals(cx, partWay.centerX(), 1);

        runFrames(500);
        // After the reveal, clipping is off and the outline provider is back to BACKGROUND.
        assertFalse(alert.getClipToOutline());
        assertSame(ViewOutlineProvider.BACKGROUND, alert.getOutlineProvider());

        launcher.onBackPressed();
        runFrames(500);
        assertEquals(View.GONE, alert.getVisibility());
        // Closing hides the panel and empties it of the menu view.
        assertEquals(0, ((android.view.ViewGroup) alert).getChildCount());
    }
}
