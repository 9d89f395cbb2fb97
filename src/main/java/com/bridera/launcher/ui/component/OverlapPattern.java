/*
 * Lays folder previews out as a stack of three icons: slot 0 is full size at the bottom, and slots
 * 1 and 2 are smaller, lifted higher and tinted more.
 */
package com.bridera.launcher.ui.component;

import android.graphics.drawable.Drawable;

import com.bridera.launcher.model.DeviceProfile;

public class OverlapPattern extends FolderPattern {

    public OverlapPattern(FolderIcon folderIcon) {
        super(folderIcon);
    }

    public static int getMaxIcons() {
        return 3;
    }

    @Override
    protected FolderIcon.PreviewItemParams computeItemSlot(int slotCount, FolderIcon.PreviewItemParams out) {
        // interpolation is 1, 0.5 and 0 for slots 0, 1 and 2, giving drawable scales 1, 0.825 and
        // 0.65, overlay alpha 0, 40 and 80, and spacing offsets of none, half and full spacing.
        // scaledItemSize plus scaleOffset always equals scaledSize, so a slot is lifted from the
        // bottom only by its spacing offset.
        float interpolation = ((3 - slotCount - 1) * 1.0f) / 2.0f;
        float drawableScale = 1.0f - (0.35f * (1.0f - interpolation));
        float spacingOffset = (1.0f - interpolation) * this.spacing;
        float scaledItemSize = this.scaledSize * drawableScale;
        float scaleOffset = (1.0f - drawableScale) * this.scaledSize;
        float y = this.contentSize - (spacingOffset + scaledItemSize + scaleOffset) + this.folderIcon.getPaddingTop();
        float x = (this.contentSize - scaledItemSize) / 2.0f;
        float f = drawableScale * this.scale;
        int alpha = (int) ((1.0f - interpolation) * 80.0f);
        if (out == null) {
            return new FolderIcon.PreviewItemParams(x, y, f, alpha);
        }
        out.transX = x;
        out.transY = y;
        out.scale = f;
        out.overlayAlpha = alpha;
        return out;
    }

    @Override
    protected void updateLayout(int width, int height) {
        if (this.width != width || this.height != height) {
            DeviceProfile grid = this.folderIcon.launcher.getDeviceProfile();
            this.width = width;
            this.height = height;
            int offset = this.folderIcon.iconView.getIconHeight();
            int paddingTop = ((FolderIcon.PreviewBackground) null).previewPadding;
            this.contentSize = offset - (paddingTop * 2);
            // With contentSize 120 and width 96: 108 / 113 gives scale about 0.956, scaledSize 91
            // and spacing about 16.4.
            this.scale = (int) (this.contentSize / 2 * 1.8f) * 1.0f / (int) (this.width * 1.1800001f);
            this.scaledSize = (int) (this.scale * ((float) this.width));
            this.spacing = ((float) this.scaledSize) * 0.18f;
            this.offsetX = (this.height - this.contentSize) / 2;
            this.offsetY = grid.folderIconTop + paddingTop;
        }
    }

    @Override
    protected void layoutForIcon(Drawable icon) {
        updateLayout(icon.getIntrinsicWidth(), this.folderIcon.getMeasuredWidth());
    }
}
