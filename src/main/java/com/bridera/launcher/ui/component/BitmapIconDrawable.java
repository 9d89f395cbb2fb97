package com.bridera.launcher.ui.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;

/**
 * An icon bitmap that can be drawn dimmed (grey and lighter), e.g. while its app is not installed
 * yet.
 */
public class BitmapIconDrawable extends BitmapDrawable {
    private int overlayAlpha;

    public BitmapIconDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setDimmed(boolean dimmed) {
        if (dimmed) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(matrix));
            setAlpha(153);
        } else {
            setColorFilter(null);
            setAlpha(255);
        }
    }

    public int getOverlayAlpha() {
        return overlayAlpha;
    }

    /**
     * Draws the icon under white of this alpha (0 to 255; 0 for none), e.g. a folder's back
     * previews.
     */
    public void setOverlayAlpha(int alpha) {
        overlayAlpha = alpha;
        setColorFilter(alpha == 0 ? null : new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP));
    }
}
