/*
 * Draws folder icon previews from a subclass's slot layout: computeItemSlot maps a preview index
 * to a position, scale and overlay alpha, and this class draws the folder's items into those slots
 * or reports a slot's center. Each drawPreview first passes the first item's drawable, or the
 * animation drawable, to layoutForIcon so the subclass can refresh width, scale, contentSize and
 * offsets, which the slot math and drawSlot then read. One slot object is reused and overwritten
 * by every computeItemSlot call.
 */
package com.bridera.launcher.ui.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.util.ResourceUtils;

import java.util.ArrayList;

public abstract class FolderPattern {
    FolderIcon folderIcon;
    /**
     * Starts at -1 so the first updateLayout always sees a change, even for a width and height of
     * 0.
     */
    int height = -1;
    int width;
    float scale;
    int scaledSize;
    int contentSize;
    int offsetX;
    int offsetY;
    float spacing;
    FolderIcon.PreviewItemParams slot = new FolderIcon.PreviewItemParams(0.0f, 0.0f, 0.0f, 0);
    private Rect tmpBounds = new Rect();

    protected abstract FolderIcon.PreviewItemParams computeItemSlot(int index, FolderIcon.PreviewItemParams params);

    protected abstract void layoutForIcon(Drawable drawable);

    protected abstract void updateLayout(int width, int height);

    public FolderPattern(FolderIcon folderIcon) {
        this.folderIcon = folderIcon;
    }

    /**
     * Chooses by the configured pattern name: 3 for "overlap", 9 for "grid" and -1 otherwise,
     * which leaves drawPreview's item loop empty.
     */
    public static int getPreviewCount() {
        String feature = LauncherApplication.getContext().getResources().getString(R.string.config_folder_patterns);
        if (feature.equals("overlap")) {
            return OverlapPattern.getMaxIcons();
        }
        if (feature.equals("grid")) {
            return GridPattern.getMaxIcons();
        }
        return -1;
    }

    /**
     * Draws in a saved canvas state, translated by slot plus pattern offset and scaled by the slot
     * scale, with the icon briefly sized to width by width. The overlay alpha tints the icon
     * white: a BitmapIconDrawable gets its own overlay swapped in and restored, other drawables a
     * SRC_ATOP filter that is cleared after drawing. The frozen badge uses the restored original
     * bounds.
     */
    private void drawSlot(Canvas canvas, FolderIcon.PreviewItemParams slot, ItemInfo itemInfo) {
        canvas.save();
        canvas.translate(slot.transX + ((float) this.offsetX), slot.transY + ((float) this.offsetY));
        canvas.scale(slot.scale, slot.scale);
        Drawable icon = slot.drawable;
        if (icon != null) {
            this.tmpBounds.set(icon.getBounds());
            icon.setBounds(0, 0, this.width, this.width);
            if (icon instanceof BitmapIconDrawable) {
                BitmapIconDrawable customIconDrawable = (BitmapIconDrawable) icon;
                int savedAlpha = customIconDrawable.getOverlayAlpha();
                customIconDrawable.setOverlayAlpha(slot.overlayAlpha);
                icon.draw(canvas);
                customIconDrawable.setOverlayAlpha(savedAlpha);
            } else {
                icon.setColorFilter(Color.argb(slot.overlayAlpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                icon.draw(canvas);
                icon.clearColorFilter();
            }
            icon.setBounds(this.tmpBounds);
            if (itemInfo != null && itemInfo.frozen) {
                Drawable iconFreeze = ResourceUtils.getDrawable(R.drawable.img_freeze_148);
                iconFreeze.setBounds(this.tmpBounds);
                iconFreeze.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * While the folder animates only animParams is drawn; otherwise each item keeps the slot of
     * its own index, so a hidden item leaves a gap instead of shifting later ones.
     */
    protected void drawPreview(Canvas canvas) {
        ArrayList<View> items = this.folderIcon.folder.getItemsInReadingOrder();
        ItemInfo item = null;
        CompoundBubbleView firstItem = null;
        int drawCount;
        if (this.folderIcon.animating) {
            layoutForIcon(this.folderIcon.animParams.drawable);
        } else {
            firstItem = (CompoundBubbleView) items.get(0);
            layoutForIcon(this.folderIcon.getIconDrawable(firstItem));
        }
        drawCount = Math.min(items.size(), getPreviewCount());
        if (this.folderIcon.animating) {
            if (firstItem != null) {
                item = (ItemInfo) firstItem.getTag();
            }
            drawSlot(canvas, this.folderIcon.animParams, item);
        } else {
            // Drawn back to front so the first item ends up on top
            for (int i = drawCount - 1; i >= 0; i--) {
                CompoundBubbleView child = (CompoundBubbleView) items.get(i);
                if (!this.folderIcon.hiddenItems.contains(child.getTag())) {
                    Drawable icon = this.folderIcon.getIconDrawable(child);
                    this.slot = computeItemSlot(i, this.slot);
                    this.slot.drawable = icon;
                    drawSlot(canvas, this.slot, (ItemInfo) child.getTag());
                }
            }
        }
    }

    /**
     * Returns the slot scale and writes the slot center into center, with the index capped at the
     * preview count. Unlike drawSlot, the offsets are added into the shared slot itself. Example:
     * transX 10, offsetX 4, scale 0.5 and width 96 give centerX 14 + 24 = 38.
     */
    protected float placeSlot(int index, int[] center) {
        this.slot = computeItemSlot(Math.min(getPreviewCount(), index), this.slot);
        this.slot.transX += (float) this.offsetX;
        this.slot.transY += (float) this.offsetY;
        float centerX = this.slot.transX + ((this.slot.scale * ((float) this.width)) / 2.0f);
        float centerY = this.slot.transY + ((this.slot.scale * ((float) this.width)) / 2.0f);
        center[0] = Math.round(centerX);
        center[1] = Math.round(centerY);
        return this.slot.scale;
    }
}
