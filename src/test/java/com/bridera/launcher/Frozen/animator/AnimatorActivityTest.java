/*
 * Drives the ice animation screen and reads back real pixels to check it. Tapping the uninstall
 * button must hide the ice view and leave particles in the overlay view that are still drawn, have
 * faded, and have spread apart. Tapping reset must bring the ice back at full scale. drawnPixels
 * renders a view into an ARGB bitmap and reduces it to the four numbers the assertions use. A last
 * step builds a ShatterAnimator on bounds too small for any shard and passes if no exception is
 * thrown.
 */
package com.bridera.launcher.Frozen.animator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.bridera.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes view.draw into a Bitmap produce real pixels, which drawnPixels then
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatorActivityTest {

    @Test
    public void iceShrinksIntoParticlesThatFlyApartAndFade() throws Exception {
        AnimatorActivity activity = Robolectric.buildActivity(AnimatorActivity.class).setup().get();
        View ice = activity.findViewById(R.id.ice);

        activity.findViewById(R.id.btn_unistall).performClick();
        // Four seconds of main-looper time let the shrink and the particle flight reach their end
        // state before anything is measured.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, ice.getVisibility());
        int[] drawn = drawnPixels(activity.findViewById(R.id.view_add));
        // The particles must still be drawn, yet none may be more than half opaque, so they have
        // faded.
        assertTrue(drawn[0] > 0);
        assertEquals(0, drawn[1]);
        // The spread of drawn x must exceed twice the ice width: an ice view 100 px wide needs
        // particles reaching from some x to more than 200 px further right.
        assertTrue(drawn[3] - drawn[2] > 2 * ice.getWidth());

        activity.findViewById(R.id.btn_reset).performClick();
        // Two seconds let the reset animation finish before the visibility and scale checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, ice.getVisibility());
        assertEquals(1f, ice.getScaleX(), 0.01f);

        // Bounds smaller than one shard give no shards and no error.
        new ShatterAnimator(ice, Bitmap.createBitmap(148, 148, Bitmap.Config.ARGB_8888), new Rect(0, 0, 3, 3));
    }

    /** {pixels drawn, pixels drawn more than half opaque, leftmost and rightmost drawn x}. */
    private static int[] drawnPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The minimum starts at Integer.MAX_VALUE and the maximum at -1, so the first drawn pixel
        // sets both. If nothing is drawn, drawn[3] - drawn[2] stays negative and the spread
        // assertion fails.
        int[] drawn = {0, 0, Integer.MAX_VALUE, -1};
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A fully transparent pixel counts as neither drawn nor opaque. Alpha 200 counts
                // in both totals, and alpha 100 only as drawn.
                int alpha = Color.alpha(bitmap.getPixel(x, y));
                if (alpha > 0) {
                    drawn[0]++;
                    drawn[2] = Math.min(drawn[2], x);
                    drawn[3] = Math.max(drawn[3], x);
                }
                if (alpha > 128) {
                    drawn[1]++;
                }
            }
        }
        return drawn;
    }
}
