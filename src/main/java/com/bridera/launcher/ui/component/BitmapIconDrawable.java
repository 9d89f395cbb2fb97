package com.bridera.launcher.ui.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;

/**
 * An icon bitmap that can be drawn dimmed (grey and lighter), e.g. while its app is not installed
 * yet.
 */
public class BitmapIconDrawable extends BitmapDrawable {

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
}
