package com.bridera.launcher.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

/**
 * The picture of a dragged item that follows the finger on the DragLayer.
 */
public class DragView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * A copy of how source looks now.
     */
    public DragView(Context context, View source) {
        super(context);
        bitmap = Bitmap.createBitmap(Math.max(1, source.getWidth()), Math.max(1, source.getHeight()), Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(bitmap));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Tints the picture with color; Color.TRANSPARENT shows it as it is.
     */
    public void setColor(int color) {
        paint.setColorFilter(color == Color.TRANSPARENT ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /**
     * Scales from the top left corner from now on, so a drop animation can shrink it into a
     * target's rect.
     */
    public void prepareForDropAnimation() {
        setPivotX(0);
        setPivotY(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
