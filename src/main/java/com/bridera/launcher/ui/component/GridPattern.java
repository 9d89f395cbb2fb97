/*
 * Lays folder previews out as a square grid of up to nine equally scaled icons: updateLayout
 * derives cell size and icon scale from the icon height, and computeItemSlot places an index in
 * its cell.
 */
package com.bridera.launcher.ui.component;

import android.graphics.drawable.Drawable;

import com.bridera.launcher.util.BitmapCompressor;

public class GridPattern extends FolderPattern {
    private float cellOffset;
    private float cellStep;
    private int columns;

    public GridPattern(FolderIcon folderIcon) {
        super(folderIcon);
    }

    public static int getMaxIcons() {
        return 9;
    }

    @Override
    protected FolderIcon.PreviewItemParams computeItemSlot(int slotCount, FolderIcon.PreviewItemParams out) {
        // The index wraps modulo 9 and splits into column and row of the 3-wide grid: index 5
        // gives (2, 1) before mapGridPosition.
        int index = slotCount % getMaxIcons();
        int[] xy = {index % this.columns, index / this.columns};
        int[] cell = BitmapCompressor.mapGridPosition(this.columns, this.columns, xy);
        float size = this.scale;
        float y = cell[1] * this.cellStep + this.cellOffset + this.folderIcon.getPaddingTop();
        float x = cell[0] * this.cellStep + this.cellOffset;
        if (out == null) {
            return new FolderIcon.PreviewItemParams(x, y, size, 0);
        }
        out.transX = x;
        out.transY = y;
        out.scale = size;
        out.overlayAlpha = 0;
        return out;
    }

    @Override
    protected void updateLayout(int width, int height) {
        if (this.width != width || this.height != height) {
            this.folderIcon.launcher.getDeviceProfile();
            this.width = width;
            this.height = height;
            int offset = this.folderIcon.iconView.getIconHeight();
            int paddingTop = ((FolderIcon.PreviewBackground) null).previewPadding;
            this.contentSize = offset - (paddingTop * 2);
            this.columns = (int) Math.pow((double) getMaxIcons(), 0.5d);
            // contentSize / 2 is integer division. With contentSize 120, width 96 and 3 columns:
            // 108 / ((int) (96 * 1.18) * 3 = 339) gives scale about 0.319, then scaledSize 30,
            // cellStep 40 and cellOffset 5, which centers each icon in its cell.
            this.scale = (int) (this.contentSize / 2 * 1.8f) * 1.0f / ((int) (this.width * 1.1800001f) * this.columns);
            this.scaledSize = (int) (this.scale * ((float) this.width));
            this.offsetX = (this.height - this.contentSize) / 2;
            this.offsetY = this.folderIcon.iconView.getTop() + this.folderIcon.iconView.getIconPaddingTop();
            this.offsetY += paddingTop;
            this.cellStep = this.contentSize * 1.0f / this.columns;
            this.cellOffset = (this.cellStep - ((float) this.scaledSize)) / 2.0f;
        }
    }

    @Override
    protected void layoutForIcon(Drawable icon) {
        updateLayout(icon.getIntrinsicWidth(), this.folderIcon.getMeasuredWidth());
    }
}
