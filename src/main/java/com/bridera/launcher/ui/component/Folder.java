package com.bridera.launcher.ui.component;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.model.FolderInfo;

import java.util.ArrayList;

/**
 * An opened folder: its title and its apps in a grid, on a panel over the dimmed workspace. A tap
 * beside the panel or back closes it; it stays open under the icon menu.
 */
public class Folder extends FrameLayout implements View.OnClickListener {
    private final Launcher launcher;
    private final FolderIcon folderIcon;
    private final FolderInfo info;
    private final CellLayout content;

    Folder(Launcher launcher, FolderIcon folderIcon, FolderInfo info) {
        super(launcher);
        this.launcher = launcher;
        this.folderIcon = folderIcon;
        this.info = info;
        setBackgroundResource(R.color.alert_content_background);
        setOnClickListener(this);
        LinearLayout panel = new LinearLayout(launcher);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundResource(R.drawable.folder_panel);
        panel.setClickable(true);
        TextView title = new TextView(launcher);
        title.setText(info.title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        panel.addView(title);
        content = new CellLayout(launcher);
        content.setRootOfWorkspace(false);
        content.setScrollable(true);
        content.setCellDimensions(-1, getResources().getDimensionPixelSize(R.dimen.folder_cell_height), 0, 0);
        panel.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int margin = getResources().getDimensionPixelSize(R.dimen.folder_margin);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.setMargins(margin, margin, margin, margin);
        addView(panel, lp);
        refreshItems();
    }

    public FolderInfo getInfo() {
        return info;
    }

    /**
     * Shows the folder's items as they are in its FolderInfo now, and redraws its icon.
     */
    public void refreshItems() {
        content.removeAllViews();
        int columns = launcher.getDeviceProfile().profileInfo.numColumns;
        content.setGridSize(columns, Math.max(1, (info.contents.size() + columns - 1) / columns));
        for (int i = 0; i < info.contents.size(); i++) {
            View bubble = launcher.createShortcut(info.contents.get(i));
            // Items are not dragged out of a folder, nor moved between by keys.
            bubble.setOnLongClickListener(null);
            bubble.setOnKeyListener(null);
            content.addViewToCellLayout(bubble, -1, Launcher.generateViewId(),
                    new CellLayout.CellLayoutParams(i % columns, i / columns, 1, 1), true);
        }
        folderIcon.invalidate();
    }

    public int getItemCount() {
        return info.contents.size();
    }

    /**
     * The items' bubbles, row by row.
     */
    public ArrayList<View> getItemsInReadingOrder() {
        ViewGroup bubbles = content.getShortcutAndWidgetContainer();
        ArrayList<View> items = new ArrayList<>();
        for (int i = 0; i < bubbles.getChildCount(); i++) {
            items.add(bubbles.getChildAt(i));
        }
        return items;
    }

    /**
     * Opens the folder over the workspace, under what fillAlertContent shows. In the workspace's
     * edit mode its items wiggle too.
     */
    void open() {
        DragLayer dragLayer = launcher.getDragLayer();
        dragLayer.addView(this, dragLayer.indexOfChild(launcher.findViewById(R.id.alert_content)),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (launcher.getWorkspace().isInEditMode()) {
            resumeEditMode();
        }
    }

    public void close() {
        pauseEditMode();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isClosed() {
        return getParent() == null;
    }

    /**
     * A tap beside the panel.
     */
    @Override
    public void onClick(View v) {
        close();
    }

    /**
     * Stops the items' wiggle.
     */
    public void pauseEditMode() {
        for (View item : getItemsInReadingOrder()) {
            ((Suspendable) item).resume();
        }
    }

    /**
     * Wiggles the items again, with their edit badges.
     */
    public void resumeEditMode() {
        for (View item : getItemsInReadingOrder()) {
            ((Suspendable) item).suspend();
        }
    }

    /**
     * After items left the folder: an empty folder is closed and goes from the desktop and the
     * store; otherwise its icon shows what is left.
     */
    public void updateFolderState() {
        if (info.contents.isEmpty()) {
            close();
            launcher.removeFolder(info);
            LauncherModel.deleteFolder(launcher, info);
        } else {
            folderIcon.invalidate();
        }
    }
}
