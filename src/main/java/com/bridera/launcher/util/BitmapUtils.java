package com.bridera.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers for the wallpaper copy.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Returns a copy of src with corners rounded by radius px; outside the corners it is
     * transparent. With recycleSource the source bitmap is recycled.
     */
    public static Bitmap roundCorners(Bitmap src, int radius, boolean recycleSource) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        if (recycleSource) {
            src.recycle();
        }
        return out;
    }
}
