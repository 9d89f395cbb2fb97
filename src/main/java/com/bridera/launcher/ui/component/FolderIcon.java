package com.bridera.launcher.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.model.FolderInfo;
import com.bridera.launcher.model.IconCache;

import java.util.ArrayList;

/**
 * A folder on the desktop: a bubble with the folder's backdrop and title, over which its first
 * items are drawn small, laid out by the FolderPattern that config_folder_patterns names. A tap
 * opens the Folder.
 */
public class FolderIcon extends FrameLayout implements View.OnClickListener {

    /**
     * The folder backdrop behind the previews.
     */
    public static class PreviewBackground {
        /**
         * Space between the backdrop's edge and the previews, px; the same for every folder.
         */
        public static int previewPadding;
    }

    /**
     * Where one preview is drawn: its offset and scale inside the preview area, and how white
     * it is overlaid (0 to 255).
     */
    public static class PreviewItemParams {
        public float transX;
        public float transY;
        public float scale;
        public int overlayAlpha;
        public Drawable drawable;

        public PreviewItemParams(float transX, float transY, float scale, int overlayAlpha) {
            this.transX = transX;
            this.transY = transY;
            this.scale = scale;
            this.overlayAlpha = overlayAlpha;
        }
    }

    Launcher launcher;
    CompoundBubbleView iconView;
    TextView titleView;
    Folder folder;
    /**
     * While set, only animParams is drawn as the preview.
     */
    boolean animating;
    PreviewItemParams animParams = new PreviewItemParams(0, 0, 0, 0);
    /**
     * Items (tags) left out of the preview.
     */
    ArrayList<Object> hiddenItems = new ArrayList<>();
    private FolderPattern pattern;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates layoutRes (a FolderIcon holding the CompoundBubbleView @id/folder_bubble) for
     * info, with its Folder.
     */
    public static FolderIcon create(int layoutRes, final Launcher launcher, ViewGroup parent, FolderInfo info,
                                    IconCache iconCache) {
        final FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(layoutRes, parent, false);
        PreviewBackground.previewPadding = launcher.getResources().getDimensionPixelSize(R.dimen.folder_preview_padding);
        icon.launcher = launcher;
        icon.setTag(info);
        icon.iconView = (CompoundBubbleView) icon.findViewById(R.id.folder_bubble);
        icon.iconView.setIconDrawable(launcher.getResources().getDrawable(R.drawable.folder_background),
                icon.iconView.getIconHeight());
        icon.iconView.setText(info.title);
        icon.iconView.setTextSettings(launcher.getDeviceProfile().profileInfo.textSettings);
        icon.iconView.setOnClickListener(icon);
        icon.iconView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return launcher.onLongClick(icon);
            }
        });
        icon.titleView = icon.iconView.getBubbleTextView();
        icon.folder = new Folder(launcher, icon, info);
        int previews = FolderPattern.getPreviewCount();
        if (previews == OverlapPattern.getMaxIcons()) {
            icon.pattern = new OverlapPattern(icon);
        } else if (previews == GridPattern.getMaxIcons()) {
            icon.pattern = new GridPattern(icon);
        }
        return icon;
    }

    public Folder getFolder() {
        return folder;
    }

    Drawable getIconDrawable(CompoundBubbleView bubble) {
        return bubble.getIcon();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pattern != null && folder.getItemCount() > 0) {
            pattern.drawPreview(canvas);
        }
    }

    @Override
    public void onClick(View v) {
        folder.open();
    }
}
