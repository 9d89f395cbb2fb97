/*
 * Shows a wallpaper snapshot behind a container of icon copies and plays a first-load animation.
 * Copies of the main container's shortcut and folder icons fade in above their cells. After three
 * seconds the copies fall onto their cells while the snapshot fades out, and the container zooms
 * to the launcher's current scale and back. The callback's onStart fires before the zoom back and
 * onEnd fires when it finishes. All timed steps go through one Handler so that detaching the view
 * can cancel them.
 */
package com.bridera.launcher.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.Workspace;
import com.bridera.launcher.model.FolderInfo;
import com.bridera.launcher.model.ItemConstants;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.IconCache;
import com.bridera.launcher.model.ShortcutInfo;
import com.bridera.launcher.util.DefaultAppImporter;
import com.bridera.launcher.util.WallpaperHelper;

import java.util.ArrayList;
import java.util.List;

public class FirstLoadAnimView extends FrameLayout {

    /**
     * Drawn behind the children until the fade reaches alpha 0, then set to null so dispatchDraw
     * stops drawing it.
     */
    private Bitmap snapshot;
    /**
     * Set in start from R.id.icon_content; it holds the icon copies and runs both scale
     * animations, so start must run before any of them.
     */
    private FrameLayout iconContainer;

    private AnimationCallback callback;

    /**
     * Pairs an icon copy with the vertical distance it must fall to land on its real cell.
     */
    private class AnimatedIcon {
        View view;
        float offsetY;

        private AnimatedIcon(View v, float o) {
            view = v;
            offsetY = o;
        }
    }

    public FirstLoadAnimView(Context context) {
        super(context);
        loadBackground(context);
    }

    public FirstLoadAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBackground(context);
    }

    public FirstLoadAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBackground(context);
    }

    public interface AnimationCallback {
        public void onStart();

        public void onEnd();
    }

    private Paint paint = new Paint();
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * Snapshot alpha, counted down one step per fade tick.
     */
    private int alpha = 255;

    /**
     * Each tick lowers alpha by one and schedules the next in 5 ms, so from 255 the fade lasts at
     * least 255 × 5 = 1275 ms. At zero the bitmap is released, and every tick, the last included,
     * redraws.
     */
    private void tickFade() {
        if (alpha > 0) {
            alpha--;
            handler.sendEmptyMessageDelayed(2, 5);
        } else {
            //release background snapshot
            snapshot = null;
        }
        postInvalidate();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries the icon list and starts the falls; message 2 is a single fade
            // tick.
            switch (msg.what) {
                case 1:
                    List<AnimatedIcon> list = (List<AnimatedIcon>) msg.obj;
                    for (AnimatedIcon icon : list) {
                        // Moves the copy down by offsetY from where animateToCell placed it,
                        // speeding up as it goes; fillAfter keeps it on the cell afterwards.
                        Animation animation = new TranslateAnimation(0, 0, 0, icon.offsetY);
                        animation.setDuration(1000);
                        animation.setFillAfter(true);
                        animation.setInterpolator(new AccelerateInterpolator());
                        icon.view.startAnimation(animation);
                    }
                    break;
                case 2:
                    tickFade();
                    break;
            }
        }
    };

    private void loadBackground(Context context) {
        snapshot = WallpaperHelper.getWallpaper(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (snapshot != null) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = snapshot.getWidth();
            srcRect.bottom = snapshot.getHeight();

            dstRect.left = 0;
            dstRect.top = 0;
            // The whole bitmap is stretched to the view's bounds whatever its aspect ratio.
            dstRect.right = getWidth();
            dstRect.bottom = getHeight();
            paint.setAlpha(alpha);
            canvas.drawBitmap(snapshot, srcRect, dstRect, paint);
        }
        // Drawing the snapshot before the children keeps it behind the icon container.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears pending falls, fade ticks and the scale runnable so none of them run after
        // detach.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets up the whole timeline in one call: icons fade in at once, the fade starts at 2600 ms,
     * and the falls and zoom start at 3000 ms. Must be called after layout, because collectIcons
     * reads this view's width.
     */
    public void start(final Launcher launcher, Workspace workspace, IconCache iconCache, AnimationCallback callback) {
        this.callback = callback;
        iconContainer = (FrameLayout) findViewById(R.id.icon_content);
        final List<AnimatedIcon> list = collectIcons(launcher, workspace, iconCache);
        Message message = handler.obtainMessage(1, list);
        handler.sendMessageDelayed(message, 3000);
        // Starts the fade 400 ms before the fall, the same length as the fade-in in animateToCell.
        handler.sendEmptyMessageDelayed(2, 3000 - 400);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] currentScaleAndOffsetXY = new int[2];
                // computeOffset fills the array and returns a scale; only the returned scale is
                // used.
                float currentScale = launcher.getDragLayer().computeOffset(launcher.getMainShortcutAndWidgetContainer(), currentScaleAndOffsetXY, true);
                animateScale(currentScale);
            }
        }, 3000);
    }

    /**
     * Linear scan of the model's items; returns null when no id matches.
     */
    private ItemInfo findItemById(long id) {
        List<ItemInfo> itemInfoList = LauncherCore.getInstance().getModel().getItems();
        ItemInfo result = null;
        for (ItemInfo item : itemInfoList) {
            if (item.id == id) {
                result = item;
                break;
            }
        }
        return result;
    }

    private List<AnimatedIcon> collectIcons(Launcher launcher, Workspace workspace, IconCache iconCache) {
        CellShortcutsContainer shortcutAndWidgetContainer = launcher.getMainShortcutAndWidgetContainer();
        List<AnimatedIcon> list = new ArrayList<>();
        int num = shortcutAndWidgetContainer.getChildCount();
        // Half the difference between this view's width and the container's, computed on ints, so
        // an odd difference rounds toward zero.
        float horiOffset = (getWidth() - shortcutAndWidgetContainer.getWidth()) / 2;
        for (int i = 0; i < num; i++) {
            FrameLayout tmpIcon = null;
            float offsetY = 0;
            View child = shortcutAndWidgetContainer.getChildAt(i);
            // Children without an ItemInfo tag are skipped. Item types not listed in the switch
            // leave tmpIcon null and are not added.
            if (child.getTag() == null || !(child.getTag() instanceof ItemInfo)) {
                continue;
            }
            ItemInfo tag = (ItemInfo) child.getTag();
            switch (tag.itemType) {
                case 0:
                case 1:
                case ItemConstants.FREEZE_SHORTCUT_TYPE:
                    // The copy is built from the model's item that has the same id, not from the
                    // tag itself; clearing the text leaves only the icon.
                    CompoundBubbleView shortcut = (CompoundBubbleView) launcher.createShortcut((ShortcutInfo) findItemById(tag.id));
                    //clear text
                    shortcut.getBubbleTextView().setText("");
                    tmpIcon = shortcut;
                    offsetY = animateToCell(horiOffset, child, tmpIcon, tag.rank);
                    break;
                case 2:
                    FolderInfo info = (FolderInfo) tag;
                    FolderInfo folderInfo = new FolderInfo();
                    folderInfo.copyFrom(info);
                    // After copyFrom, contents is reassigned so the copy shares the original's
                    // contents list.
                    folderInfo.contents = info.contents;
                    // Uses the workspace's current page as the parent when the folder icon is
                    // created.
                    ViewGroup parent = (ViewGroup) workspace.getChildAt(workspace.getCurrentPage());
                    FolderIcon folderIcon = FolderIcon.create(R.layout.folder_icon, launcher, parent, folderInfo, iconCache);
                    folderIcon.titleView.setText("");
                    tmpIcon = folderIcon;
                    offsetY = animateToCell(horiOffset, child, tmpIcon, folderInfo.rank);
                    break;
            }
            if (tmpIcon != null) {
                list.add(new AnimatedIcon(tmpIcon, offsetY));
            }
        }
        return list;
    }

    /**
     * Places destView in the column of goalView, shifted vertically by rank, fades it in
     * and returns the vertical distance still left to goalView.
     */
    private float animateToCell(float offsetX, View goalView, View destView, long rank) {
        FrameLayout.LayoutParams lp = null;
        int rowCount = LauncherCore.getInstance().getProfileInfo().rowCount;
        lp = new FrameLayout.LayoutParams(goalView.getWidth(), goalView.getHeight());
        destView.setX(goalView.getX() + offsetX);
        // Starts the copy half a cell down plus one cell per rank step away from rowCount minus
        // cellFactor. For example, with height 200, rank 3 and that difference equal to 4, offsetY
        // = 100 + (3 - 4) × 200 = -100.
        float offsetY = goalView.getHeight() / 2 + (rank - (rowCount - DefaultAppImporter.cellFactor)) * goalView.getHeight();
        destView.setY(offsetY);
        iconContainer.addView(destView, lp);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(400);
        animation.setFillAfter(true);
        destView.startAnimation(animation);
        // Using the example, a goal at y 600 gives a fall of 700.
        return goalView.getY() - offsetY;
    }


    private void animateScale(final float scale) {
        // Pivot sits at half the width and 20% of the height of the container, so the zoom is
        // anchored near the top.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.2f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the zoom holds for 500 ms, onStart fires and the container scales back to
                // 1. callback must be non-null by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.2f);
                        scaleAnimation.setFillAfter(true);
                        scaleAnimation.setDuration(1000);
                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Fires once the return scale finishes, which ends the sequence.
                                callback.onEnd();
                            }
                        });
                        iconContainer.startAnimation(scaleAnimation);
                        callback.onStart();
                    }
                }, 500);


            }
        });
        iconContainer.startAnimation(scaleAnimation);
    }
}
