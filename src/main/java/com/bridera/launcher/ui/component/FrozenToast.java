/*
 * Shows a short-lived popup bubble pointing at a launcher view to announce apps that were just
 * frozen. showFrozenToast reads the just-frozen names and a re-freeze flag from FrozenSpDao, takes
 * the frozen view of the workspace or app list as anchor, builds a highlighted message, stores the
 * toast in the static instance and shows it after a freeze or rotate animation or at once. showAt
 * places the bubble above the anchor, or below when space is short, flips the arrow, keeps the
 * content on screen by moving margin between sides, and dismisses it after 3 seconds.
 */
package com.bridera.launcher.ui.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridera.launcher.Frozen.FrozenSpDao;
import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.util.ResourceUtils;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.DensityUtil;
import com.bridera.support.util.ScreenUtil;

import java.util.Set;

public class FrozenToast {
    private Context context;
    private PopupWindow popup;
    private FrameLayout container;
    private ViewGroup contentView, menuContent;
    private ImageView arrowUp, arrowDown;
    private TextView messageView;
    /**
     * Pixel values of 50 dp and 10 dp: verticalGap is the room needed above the anchor beyond the
     * content height, arrowGap the extra lift when the bubble sits above.
     */
    private int verticalGap, arrowGap;
    private View anchorView;
    /**
     * Holds the toast most recently built by showFrozenToast. It is cleared only when that toast's
     * showing popup is dismissed.
     */
    private static FrozenToast instance;

    public FrozenToast(Context context) {
        super();
        this.context = context;
        verticalGap = DensityUtil.dpToPx(context, 50.0F);
        arrowGap = DensityUtil.dpToPx(context, 10.0F);
        container = new FrameLayout(context);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.frozen_toast, null);

        container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        menuContent = (ViewGroup) contentView.findViewById(R.id.menu_main_content);

        messageView = (TextView) contentView.findViewById(R.id.tv_msg);
        arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
        arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
        // The popup takes neither touches nor focus, so input keeps going to the views beneath it.
        popup = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(false);
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);
        popup.setIgnoreCheekPress();
        popup.setBackgroundDrawable(new BitmapDrawable());
    }

    public FrozenToast(Context context, View anchorView) {
        this(context);
        this.anchorView = anchorView;
    }

    /**
     * Posts through the container view, so the task runs on that view's UI thread.
     */
    public void runDelayed(Runnable run, long delay) {
        container.postDelayed(run, delay);
    }

    public void setMessage(SpannableStringBuilder m) {
        messageView.setText(m);
    }

    /**
     * Does nothing for a toast built without an anchor.
     */
    public void show() {

        if (anchorView != null) {
            showAt(anchorView);
        }
    }

    public void showAt(View location) {
        if (location == null) {
            return;
        }
        int[] xy = new int[2];
        location.getLocationOnScreen(xy);
        // An anchor horizontally off screen gets no toast and no auto-dismiss.
        if (xy[0] < 0 || xy[0] > ScreenUtil.getScreenWidth()) {
            return;
        }
        // Not enough room above the anchor: show the toast below it
        boolean showBelow = xy[1] < measureHeight(contentView) + verticalGap;
        // Centers the arrow on the anchor: an anchor at x 100, 80 px wide, with a 20 px arrow
        // gives xOffset 130.
        int xOffset = xy[0] + (measureWidth(location) - measureWidth(arrowDown)) / 2;
        int arrowWidth;
        int yOffset = 0;
        if (showBelow) {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.GONE);
            arrowUp.setX(xOffset);
            arrowWidth = measureWidth(arrowUp);
        } else {
            // showAsDropDown places the popup under the anchor, so shifting up by anchor height,
            // content height and arrowGap puts the bubble above it; 80, 60 and 10 px give a 150 px
            // shift.
            yOffset += measureHeight(location) + measureHeight(contentView) + arrowGap;
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            arrowDown.setX(xOffset);
            arrowWidth = measureWidth(arrowDown);
        }
        int space = DensityUtil.dpToPx(context, 5.0F);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuContent.getLayoutParams();

        int mRight = lp.rightMargin;
        int mLeft = lp.leftMargin;

        // Room right of the arrow minus a 5 dp gap. When it is under the right margin, that margin
        // shrinks to it and the left margin grows by the same amount, so the content keeps its
        // width and moves right; the second branch mirrors this on the left. Example: 1080 px
        // screen, xOffset 1000, arrow 20 and gap 15 give 45, so a 60 px right margin becomes 45
        // and the left gains 15.
        int allRight = ScreenUtil.getScreenWidth() - xOffset - arrowWidth - space;
        if (allRight < mRight) {
            lp.rightMargin = allRight;
            lp.leftMargin += (mRight - lp.rightMargin);
        } else if (xOffset < mLeft) {
            lp.leftMargin = xOffset - space;
            lp.rightMargin += (mLeft - lp.leftMargin);
        }

        popup.showAsDropDown(location, 0, -yOffset);
        runDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);
    }

    /**
     * The static instance is cleared only while it still points at this toast, so dismissing an
     * older toast leaves a newer one in place; a popup already hidden is left as is.
     */
    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Uses the laid-out height, or for a view not yet laid out measures it unconstrained to get
     * its natural size; null counts as 0.
     */
    private int measureHeight(View v) {
        if (v == null) {
            return 0;
        }
        int height = v.getHeight();
        if (height == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(spec, spec);
            height = v.getMeasuredHeight();
        }
        return height;
    }

    private int measureWidth(View v) {
        if (v == null) {
            return 0;
        }
        int width = v.getWidth();
        if (width == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(spec, spec);
            width = v.getMeasuredWidth();
        }
        return width;
    }

    public static FrozenToast getInstance() {
        return instance;
    }

    /**
     * Waits 500 ms on the main looper before reading the frozen state.
     */
    public static void scheduleFrozenToast(final Launcher launcher) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showFrozenToast(launcher);
            }
        }, 500);
    }

    public static void scheduleFreezeAnimation(final Context context, final View icon, final Runnable callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                playFreezeAnimation(context, icon, callback);
            }
        }, 1000);
    }

    public static void showFrozenToast(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        FrozenSpDao dao = PrefsRegistry.getInstance(FrozenSpDao.class);
        Set<String> lastFrozen = dao.getStringSet("JUST_FROZEN_SET", null);
        boolean animation = dao.getBoolean("KEY_IS_LOCK_RE_FROZEN", false);
        // Nothing to announce when no app was just frozen.
        if (lastFrozen == null || lastFrozen.size() <= 0) {
            return;
        }
        // A re-freeze announcement waits for the workspace: on other pages this returns without
        // clearing the stored set or flag, so a later call can still show it.
        if (animation && launcher.mPageState != Launcher.PageState.WORKSPACE) {
            return;
        }

        // Pages other than the workspace and the app list leave at null, so nothing is shown and
        // the stored set is kept.
        View at = null;
        if (launcher.mPageState == Launcher.PageState.WORKSPACE) {
            if (launcher.getWorkspace() == null) {
                return;
            }
            at = launcher.getWorkspace().getFrozenView();
        } else if (launcher.mPageState == Launcher.PageState.APPS) {
            if (launcher.getAppsView() == null) {
                return;
            }
            at = launcher.getAppsView().getFrozenView();
        }
        if (at != null) {
            // At most the first two app names are listed
            String app = null;
            // Example: a set iterating as A, B, C gives "A , B"; a single entry gives "A".
            for (String s : lastFrozen) {
                if (app != null) {
                    app += " , " + s;
                    break;
                } else {
                    app = s;
                }
            }
            String message;
            // The one-name string takes only the names; the other also takes the total count as
            // text.
            if (lastFrozen.size() == 1) {
                message = String.format(launcher.getResources().getString(R.string.frozen_toast_added_to_list1), app);
            } else {
                message = String.format(launcher.getResources().getString(R.string.frozen_toast_added_to_list2), app, Integer.toString(lastFrozen.size()));
            }
            int color = ResourceUtils.getColor(R.color.dialog_btn);
            // Colors the first occurrence of the names inside the formatted message.
            int startIndex = message.indexOf(app);
            int endIndex = startIndex + app.length();
            SpannableStringBuilder showMsg = new SpannableStringBuilder(message);
            showMsg.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            instance = new FrozenToast(launcher, at);
            instance.setMessage(showMsg);
            // With the re-freeze flag the anchor gets the freeze animation and the flag is cleared
            // at once; otherwise a CompoundBubbleView gets the freeze animation, a FolderIcon
            // shows the toast directly and any other view is rotated first.
            if (animation) {
                FrozenToast.playFreezeAnimation(launcher, at, new Runnable() {
                    @Override
                    public void run() {
                        if (instance != null) {
                            instance.show();
                        }
                    }
                });
                dao.putBoolean("KEY_IS_LOCK_RE_FROZEN", false);
            } else {
                if (at instanceof CompoundBubbleView) {
                    playFreezeAnimation(launcher, at, new Runnable() {

                        @Override
                        public void run() {
                            if (instance != null) {
                                instance.show();
                            }
                        }
                    });
                } else {
                    if (at instanceof FolderIcon) {
                        if (instance != null) {
                            instance.show();
                        }
                    } else {
                        playRotateAnimation(at, instance);
                    }
                }
            }

            // Clearing the set here means the same batch is announced only once.
            dao.putStringSet("JUST_FROZEN_SET", null);
        }
    }

    /**
     * Shows the given toast when the rotation ends, but only while the static instance is still
     * set, so a toast dismissed meanwhile stays closed.
     */
    private static void playRotateAnimation(View icon, final FrozenToast toast) {
        ObjectAnimator animator = createRotateAnimator(icon);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (instance != null) {
                    toast.show();
                }
            }
        });
        animator.start();
    }

    /**
     * Rotates a view through 0, 30, 30, -30, 10 and back to 0 degrees over one second, slowing
     * toward the end.
     */
    public static ObjectAnimator createRotateAnimator(View icon) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(icon, "rotation", 0, 30, 30, -30, 10, 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        return animator;
    }

    /**
     * For a CompoundBubbleView the freeze image is shown on its cover view and rotated, then
     * hidden before the callback runs; any other view gets no animation and the callback runs at
     * once.
     */
    private static void playFreezeAnimation(Context context, View icon, final Runnable callback) {
        if (icon instanceof CompoundBubbleView) {

            final ImageView cover = ((CompoundBubbleView) icon).getCoverView();
            cover.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_freeze_168));
            cover.setVisibility(View.VISIBLE);
            ObjectAnimator animator = createRotateAnimator(cover);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    cover.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
            animator.start();
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }
}
