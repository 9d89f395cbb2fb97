/*
 * Wraps an icon with a themed progress ring: while level is between 1 and 99 an arc of that
 * percentage surrounds a half-size icon, and at 100 a full circle. startProgressAnimation then
 * runs animationProgress from 0 to 1, fading the ring while the icon grows back to full size; any
 * later level change cancels this and returns to ring mode. The ring oval is recomputed lazily
 * after bounds change.
 */
package com.bridera.launcher.ui.component;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bridera.launcher.res.Styleable;
import com.bridera.launcher.util.BitmapCompressor;

public class PreloadDrawable extends Drawable {
    private static final Rect tmpRect = new Rect();
    private final RectF ringBounds = new RectF();
    public final Drawable icon;
    private Drawable ring;
    private final Paint ringPaint;
    private int ringPadding;
    private boolean dirty;
    private ObjectAnimator animator;

    private int cachedColor = 0;
    private int level = 0;
    /**
     * -1 means ring mode; 0 to 1 is the finishing animation.
     */
    private float progress = -1.0F;

    public PreloadDrawable(Drawable icon, Resources.Theme theme) {
        this.icon = icon;
        this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeCap(Paint.Cap.ROUND);
        setBounds(icon.getBounds());
        applyTheme(theme);
        // Level 0 dims a BitmapIconDrawable icon until progress is reported.
        onLevelChange(0);
    }

    public void applyTheme(Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(Styleable.PreloadIconDrawable);
        this.ring = a.getDrawable(0);
        this.ring.setFilterBitmap(true);
        this.ringPaint.setStrokeWidth(a.getDimension(2, 0.0F));
        this.ringPadding = a.getDimensionPixelSize(1, 0);
        a.recycle();
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect r) {
        this.icon.setBounds(r);
        if (this.ring != null) {
            tmpRect.set(r);
            // The ring sits ringPadding pixels outside the icon on every side: bounds 0,0,100,100
            // with padding 8 give -8,-8,108,108.
            tmpRect.inset(-this.ringPadding, -this.ringPadding);
            this.ring.setBounds(tmpRect);
        }
        this.dirty = true;
    }

    public int getRingPadding() {
        return this.ringPadding;
    }

    private void updateRingBounds() {
        Drawable ring = this.ring;
        Rect bounds = ring.getBounds();
        ring.getPadding(tmpRect);
        // The ring drawable's padding is given at intrinsic size and is scaled to the real bounds:
        // intrinsic width 100 drawn at 200 gives sx 2, turning 4 px of padding into 8. Insetting
        // by half the stroke width keeps the whole stroke inside.
        float sx = ((float) bounds.width()) / ((float) ring.getIntrinsicWidth());
        float sy = ((float) bounds.height()) / ((float) ring.getIntrinsicHeight());
        this.ringBounds.set(((float) bounds.left) + (((float) tmpRect.left) * sx), ((float) bounds.top) + (((float) tmpRect.top) * sy), ((float) bounds.right) - (((float) tmpRect.right) * sx), ((float) bounds.bottom) - (((float) tmpRect.bottom) * sy));
        float sw = this.ringPaint.getStrokeWidth() / 2.0F;
        this.ringBounds.inset(sw, sw);
        this.dirty = false;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = new Rect(getBounds());
        if (!canvas.getClipBounds(tmpRect) || Rect.intersects(tmpRect, bounds)) {
            if (this.dirty) {
                updateRingBounds();
            }
            float scale = 1.0F;
            // Ring alpha falls and icon scale rises with progress: progress 0.4 gives alpha 153
            // and scale 0.7.
            if (this.progress >= 0.0F && this.progress < 1.0F) {
                this.ringPaint.setAlpha((int) ((1.0F - this.progress) * 255.0F));
                this.ring.setAlpha(this.ringPaint.getAlpha());
                this.ring.draw(canvas);
                canvas.drawOval(this.ringBounds, this.ringPaint);
                scale = 0.5F + (this.progress * 0.5F);
            } else if (this.progress == -1.0F) {
                this.ringPaint.setAlpha(255);
                this.ring.setAlpha(255);
                this.ring.draw(canvas);
                if (this.level >= 100) {
                    canvas.drawOval(this.ringBounds, this.ringPaint);
                    scale = 0.5F;
                } else if (this.level > 0) {
                    // Sweeps clockwise from the top at 3.6 degrees per level: level 25 draws a
                    // quarter circle.
                    canvas.drawArc(this.ringBounds, -90.0F, ((float) this.level) * 3.6F, false, this.ringPaint);
                    scale = 0.5F;
                } else {
                    scale = 0.5F;
                }
            }
            // Once progress reaches 1 no ring is drawn and scale stays 1, so the icon appears
            // alone at full size.
            canvas.save();
            canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
            this.icon.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filter reach the icon only; the ring keeps its own alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        this.icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.icon.setColorFilter(cf);
    }

    @Override
    protected boolean onLevelChange(int level) {
        this.level = level;
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
        // Any level change ends the finishing animation; the ring color is computed only for a
        // positive level.
        this.progress = -1.0F;
        if (level > 0) {
            this.ringPaint.setColor(computeColor());
        }
        if (this.icon instanceof BitmapIconDrawable) {
            ((BitmapIconDrawable) this.icon).setDimmed(level <= 0);
        }
        invalidateSelf();
        return true;
    }

    public void startProgressAnimation() {
        // Starts only from ring mode, so calls during or after the animation do nothing. The
        // property name must match setAnimationProgress for ObjectAnimator to drive it.
        if (this.progress <= -1.0F) {
            if (this.animator != null) {
                this.animator.cancel();
            }
            setAnimationProgress(0.0F);
            this.animator = ObjectAnimator.ofFloat(this, "animationProgress", new float[]{0.0F, 1.0F});
            this.animator.start();
        }
    }

    public void setAnimationProgress(float progress) {
        if (progress != this.progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return this.icon.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.icon.getIntrinsicWidth();
    }

    private int computeColor() {
        // A cached value of 0 counts as not yet computed.
        if (this.cachedColor != 0) {
            return this.cachedColor;
        }
        if (!(this.icon instanceof BitmapIconDrawable)) {
            this.cachedColor = -16738680;
            return this.cachedColor;
        }
        this.cachedColor = BitmapCompressor.getMainColor(((BitmapIconDrawable) this.icon).getBitmap(), 20);
        float[] hsv = new float[3];
        Color.colorToHSV(this.cachedColor, hsv);
        // Fall back to the default color when the icon color is too grey
        if (hsv[1] < 0.2F) {
            this.cachedColor = -16738680;
            return this.cachedColor;
        }
        // Brightness is raised to at least 0.6: a value of 0.3 becomes 0.6.
        hsv[2] = Math.max(0.6F, hsv[2]);
        this.cachedColor = Color.HSVToColor(hsv);
        return this.cachedColor;
    }
}
