/*
 * Acts as the delete target of a drag. It accepts dragged shortcuts and widgets from sources that
 * support deletion, and shows a cancel label for all-apps items held over a free workspace spot.
 * On a drop, animateDrop moves the drag view into the target icon and then runs deleteItem, which
 * calls the static removeItem for items dragged from the workspace or a folder. removeItem updates
 * any open folder, the model, the workspace and the widget host, then shows a one-time dialog or a
 * toast. The launcher is kept in a static field set from the constructing context.
 */
package com.bridera.launcher.ui.component;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.Frozen.FrozenSpDao;
import com.bridera.launcher.R;
import com.bridera.launcher.allapps.AllAppsContainerView;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.main.Workspace;
import com.bridera.launcher.model.DragSourceItem;
import com.bridera.launcher.model.FolderInfo;
import com.bridera.launcher.model.ItemConstants;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.ShortcutInfo;
import com.bridera.launcher.ui.widget.AppWidgetInfo;
import com.bridera.launcher.ui.widget.LauncherAppWidgetHost;
import com.bridera.launcher.util.ConfirmDialog;
import com.bridera.launcher.util.DialogButton;
import com.bridera.launcher.util.DragAnimator;
import com.bridera.launcher.util.ResourceUtils;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.locator.PrefsRegistry;

public class DeleteDropTarget extends DropTargetView {
    /**
     * Shared by all instances and set from the most recently constructed instance's context; the
     * freeze dialog in removeItem reads it.
     */
    private static Launcher launcher;

    /**
     * Delegates, then sets launcher again; the cast throws if the context is not a Launcher.
     */
    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        launcher = (Launcher) context;
    }

    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        launcher = (Launcher) context;
    }

    private String deleteLabel;
    private String cancelLabel;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setDrawable(R.drawable.icon_remove_48);
        deleteLabel = ResourceUtils.getString(R.string.delete_target_label);
        cancelLabel = ResourceUtils.getString(R.string.cancel);
    }

    /**
     * Folders do not count, so they cannot be dropped here, although removeItem handles a
     * FolderInfo when it is called directly.
     */
    public static boolean isDeletable(Object info) {
        return info instanceof com.bridera.launcher.model.ShortcutInfo
                || info instanceof com.bridera.launcher.ui.widget.AppWidgetInfo;
    }

    // An item is accepted if its source supports deleting and it is a
    // ShortcutInfo or an AppWidgetInfo
    @Override
    protected boolean acceptDrop(DragSourceItem source, Object dragInfo) {
        boolean accept = source.supportsDeleteDropTarget() && isDeletable(dragInfo);
        if (accept) {
            labelView.setText(deleteLabel);
        }
        return accept;
    }

    // Shows the cancel label when an item from all apps is dragged over a
    // free workspace spot.
    @Override
    protected boolean acceptDragOver(DragTarget source, DragTarget target, DragTarget.DragObject dragInfo) {
        if (isWorkspaceTarget(source, target, dragInfo)) {
            labelView.setText(cancelLabel);
            return true;
        } else {
            return super.acceptDragOver(source, target, dragInfo);
        }
    }

    /**
     * Both type checks run before the cast. A spot counts as free when findDropTarget returns a
     * non-null target at the drag point.
     */
    public boolean isWorkspaceTarget(DragTarget source, DragTarget target, DragTarget.DragObject dragInfo) {
        if (!(source instanceof AllAppsContainerView)) {
            return false;
        }
        if (!(target instanceof Workspace)) {
            return false;
        }

        Workspace workspace = (Workspace) target;
        return workspace.findDropTarget(dragInfo.dragView, dragInfo.x, dragInfo.y, true) != null;
    }

    @Override
    public void deleteItem(DragTarget.DragObject d) {
        ItemInfo item = (ItemInfo) d.dragInfo;
        if (d.dragSource instanceof Workspace || d.dragSource instanceof Folder) {
            removeItem(launcher, item, null);
        }
        StatsManager.reportAction(398014);
    }

    /**
     * Returns false, with nothing removed, for any item that is not a shortcut, folder or widget.
     * Otherwise it returns true after the model, views and prefs are updated and a message is
     * shown.
     */
    public static boolean removeItem(Launcher launcher, final ItemInfo item, View view) {
        final LauncherCommonPrefs commonPrefs = PrefsRegistry.getInstance(LauncherCommonPrefs.class);

        // Stops a wiggling view before it is removed.
        if (launcher.getWorkspace().isInEditMode()
                && view instanceof Suspendable) {
            ((Suspendable) view).resume();
        }

        if (item instanceof ShortcutInfo) {
            // While a folder is open, the shortcut is taken out of the folder's info and the
            // folder is redrawn. Edit mode is paused around the change and resumed only if no drag
            // is running and at least two items remain.
            Folder openFolder = launcher.getWorkspace().getOpenFolder();
            if (openFolder != null) {
                ShortcutInfo appInfo = (ShortcutInfo) item;
                if (LauncherApplication.isMainPageEditModeOpen()) {
                    openFolder.pauseEditMode();
                }
                openFolder.getInfo().remove(appInfo);
                openFolder.refreshItems();
                openFolder.invalidate();

                if (LauncherApplication.isMainPageEditModeOpen()
                        && !launcher.getDragController().isDragging()
                        && openFolder.getItemCount() >= 2) {
                    openFolder.resumeEditMode();
                }
                openFolder.updateFolderState();
            }

            // The model entry is deleted whether or not a folder was open.
            LauncherModel.deleteItem(launcher, item);
        } else if (item instanceof FolderInfo) {
            final FolderInfo folderInfo = (FolderInfo) item;
            launcher.removeFolder(folderInfo);
            LauncherModel.deleteFolder(launcher, folderInfo);
        } else if (item instanceof AppWidgetInfo) {
            final AppWidgetInfo appWidgetInfo = (AppWidgetInfo) item;
            // The widget is taken off the screen and out of the model first; releasing its id on
            // the host then runs on AsyncTask's thread pool, away from the calling thread.
            launcher.removeAppWidget(appWidgetInfo);
            LauncherModel.deleteItem(launcher, appWidgetInfo);

            final LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();

            // Skipped when there is no host, when the widget is fixed-size, or when the widget has
            // no id.
            if (appWidgetHost != null && !appWidgetInfo.isFixedSize() && appWidgetInfo.hasAppWidgetId()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        appWidgetHost.deleteAppWidgetId(appWidgetInfo.appWidgetId);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            return false;
        }

        // A null view skips the workspace removal and the screen update, as it does when called
        // from deleteItem.
        if (view != null) {
            launcher.getWorkspace().removeWorkspaceItem(view);
            launcher.getWorkspace().updateScreens();
        }

        // Deleting the freeze shortcut marks the freeze icon as hidden in its prefs.
        if (item.itemType == ItemConstants.FREEZE_SHORTCUT_TYPE && ItemConstants.FROZEN_KEY.equals(item.itemKey)) {
            PrefsRegistry.getInstance(FrozenSpDao.class).putBoolean("KEY_FREEZE_ICON_VISIBLE", false);
        }
        // The first freeze-shortcut deletion shows a dialog with a single dismissing button and
        // sets the flag, so the dialog shows only once; every other deletion gets a short toast
        // with the item title.
        if (!commonPrefs.getBoolean("KEY_DELETE_FREEZE_ICON_TOADT_SHOW", false) && item.itemType == ItemConstants.FREEZE_SHORTCUT_TYPE && ItemConstants.FROZEN_KEY.equals(item.itemKey)) {
            commonPrefs.putBoolean("KEY_DELETE_FREEZE_ICON_TOADT_SHOW", true);
            String message = DeleteDropTarget.launcher.getResources().getString(R.string.delete_freeze_icon_toast);
            String buttonLabel = DeleteDropTarget.launcher.getResources().getString(R.string.got_it);
            final ConfirmDialog dialog = new ConfirmDialog(DeleteDropTarget.launcher, message, null);
            dialog.addButton(new DialogButton(buttonLabel, dialog.dismissListener));
            dialog.setMessage(message);
            dialog.show();
        } else {
            final String message = String.format(launcher.getResources()
                    .getString(R.string.menu_shortcut_remove), item.title);
            Toast.makeText(launcher, message, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void animateDrop(final DragTarget.DragObject info, PointF dropLocation) {
        // Clears the drag view's tint and readies it before it is animated into the target.
        info.dragView.setColor(Color.TRANSPARENT);
        info.dragView.prepareForDropAnimation();

        DragLayer dragLayer = launcher.getDragLayer();
        // The end position comes from computeIconTarget, using the drag view's measured size and
        // the target icon's intrinsic size.
        DragAnimator animator = new DragAnimator(info, dropLocation,
                computeIconTarget(info.dragView.getMeasuredWidth(),
                        info.dragView.getMeasuredHeight(), iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight()),
                dragLayer);

        final int duration = animator.getDuration();
        final long startTime = AnimationUtils.currentAnimationTimeMillis();

        // Skips ahead by the time that passed before the first real frame,
        // at most half of the animation.
        TimeInterpolator animatorInterpolator = new TimeInterpolator() {
            // 0 before the first frame, 1 before the second, and 2 afterwards, once progress is
            // fixed.
            private int mState = 0;
            private float progress = 0.0f;

            @Override
            public float getInterpolation(float input) {
                switch (mState) {
                    case 0:
                        mState++;
                        break;
                    case 1:
                        // Example: with a 300 ms duration and 60 ms elapsed at the second frame,
                        // progress is 0.2, so input 0.5 maps to 0.7. Any elapsed time past 150 ms
                        // is capped at 0.5.
                        progress = Math.min(0.5f,
                                (float) (AnimationUtils.currentAnimationTimeMillis() - startTime) / duration);
                        mState++;
                        // NOTE: fall through to progress monitoring step
                    case 2:
                        break;
                    default:
                        break;
                }
                // Capped at 1 so the skip-ahead never goes past the end of the animation.
                return Math.min(1.0f, progress + input);
            }
        };

        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs after the animation ends: spring-loaded mode is left, the item is removed,
                // and then the drag controller is told the drop is complete.
                launcher.exitSpringLoadedDragMode();
                deleteItem(info);
                launcher.getDragController().onDropCompleted(info);
            }
        };

        dragLayer.animateView(info.dragView, animator, duration, animatorInterpolator,
                onAnimationEndRunnable, DragLayer.ANIMATION_END_DISAPPEAR, null);
    }

    @Override
    protected String getAccessibilityDropConfirmation() {
        return getResources().getString(R.string.item_removed);
    }
}
