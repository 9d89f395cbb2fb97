/*
 * Wraps a BubbleTextView label and icon in a FrameLayout, adding a cover image, a breaking
 * overlay, an edit badge and an optional extra view, and passes most text, icon, binding and tag
 * calls on to the label. Touches go to a stored touch listener from onInterceptTouchEvent, before
 * the children see them. Long clicks on the label reach a stored listener with this container as
 * the view. suspend and resume turn the wiggle animation, the edit badge and the label's
 * long-press timeout on and off for the main page edit mode. The cover can be shown, faded in, or
 * broken away by the overlay and then hidden, with an optional callback.
 */
package com.bridera.launcher.ui.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridera.launcher.Frozen.animator.BrokenImageView;
import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.leftscreen.RecentContactItem;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.model.IconCache;
import com.bridera.launcher.model.ItemConstants;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.ProfileInfo;
import com.bridera.launcher.model.ShortcutInfo;
import com.bridera.support.util.DensityUtil;

public class CompoundBubbleView extends FrameLayout implements Suspendable {

    /**
     * Set through setOnTouchListener and called from onInterceptTouchEvent, not by the normal View
     * touch dispatch.
     */
    private OnTouchListener touchListener;
    /**
     * Set through setOnLongClickListener; only innerLongClickListener, which is attached to the
     * label, calls it.
     */
    private OnLongClickListener longClickListener;

    private BubbleTextView textView;
    private BrokenImageView brokenView;
    private FrameLayout iconLayout;
    /**
     * Image laid over the icon; setIconSize keeps it the same size as the broken view, which draws
     * its break from it.
     */
    private ImageView coverView;
    /**
     * Edit badge; it shares the container's tag and click listener, and suspend or setEditModeIcon
     * show it.
     */
    private EditIconView editIcon;

    /**
     * True from a suspend that started the wiggle until the next resume.
     */
    private boolean wiggling;

    /**
     * Chains through the two-argument constructor, so displayType is still 0 while the layout is
     * inflated and sized; it is stored afterwards, and the label's icon display and the cover
     * sizes are set again from it.
     */
    public CompoundBubbleView(Context context, int displayType) {
        this(context, null);
        this.displayType = displayType;
        setBubbleIconDisplay(displayType);
    }

    /**
     * Sizes the cover and broken views to the label's current icon height once the layout is
     * inflated.
     */
    public CompoundBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setIconSize(getIconHeight());
    }

    /**
     * Inflates the layout into this view and wires the children; the edit badge gets a
     * back-reference to this container, and the broken view is pointed at the cover it will break.
     */
    public CompoundBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FrameLayout rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.compound_bubble_layout, this);

        textView = (BubbleTextView) rootView.findViewById(R.id.icon);
        iconLayout = (FrameLayout) rootView.findViewById(R.id.icon_layout);
        coverView = (ImageView) rootView.findViewById(R.id.cover_view);
        editIcon = (EditIconView) rootView.findViewById(R.id.edit_view);
        editIcon.bubbleView = this;
        setAccessibilityDelegate(LauncherCore.getInstance().getAccessibilityDelegate());

        textView.setOnLongClickListener(innerLongClickListener);

        bubbleWrapper = (ViewGroup) rootView.findViewById(R.id.bubble_wraper);
        brokenView = (BrokenImageView) rootView.findViewById(R.id.broken_view);
        brokenView.setBreakView(coverView);
    }

    /**
     * Changes the layout params in place, so the cover and broken view take the new size on the
     * next layout pass.
     */
    private void setIconSize(int iconSize) {
        coverView.getLayoutParams().width = iconSize;
        coverView.getLayoutParams().height = iconSize;

        brokenView.getLayoutParams().width = iconSize;
        brokenView.getLayoutParams().height = iconSize;
    }

    /**
     * The label picks its icon size for the display mode first, then the cover and broken view are
     * matched to the resulting height.
     */
    public void setBubbleIconDisplay(int what) {
        textView.setIconDisplay(what);
        setIconSize(textView.getIconHeight());
    }

    public void setSingleLine(boolean enable) {
        textView.setSingleLine(enable);
    }

    /**
     * Places the wrapper that holds the label and the extra view inside this FrameLayout; the
     * changed params apply on the next layout.
     */
    public void setGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bubbleWrapper.getLayoutParams();
        lp.gravity = gravity;
    }

    /**
     * Reports a label long click with this container as the view; with no listener set it returns
     * false, so the long click stays unhandled.
     */
    private OnLongClickListener innerLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return longClickListener != null ? longClickListener.onLongClick(CompoundBubbleView.this) : false;
        }
    };

    /**
     * Claims every touch that reaches the container itself, so it is not passed on to the parent's
     * onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private ViewGroup bubbleWrapper;
    private int displayType;

    /**
     * Hands each event to the touch listener, in edit mode or not, then lets FrameLayout decide
     * whether to intercept.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            if (LauncherApplication.isMainPageEditModeOpen() && wiggling) {
                touchListener.onTouch(CompoundBubbleView.this, event);
            } else {
                touchListener.onTouch(CompoundBubbleView.this, event);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void bindItem(ShortcutInfo item, IconCache iconCache) {
        bindItem(item, iconCache, false);
    }

    /**
     * noWorkspace is passed to the label's own binding unchanged.
     */
    public void bindItem(ShortcutInfo item, IconCache iconCache, boolean noWorkspace) {
        textView.bindItem(item, iconCache, noWorkspace);
    }

    public void bindItemInfo(AppInfo info) {
        // Binds with an icon scale of 1.
        bindItemInfo(info, 1);
    }

    public void bindItemInfo(AppInfo info, float iconSize) {
        textView.bindItemInfo(info, iconSize);
    }

    public void bindLeftScreenItem(RecentContactItem info) {
        textView.bindLeftScreenItem(info);
    }

    public void setLongPressTimeout(int timeoutMilliSeconds) {
        textView.setLongPressTimeout(timeoutMilliSeconds);
    }

    public BubbleTextView getBubbleTextView() {
        return textView;
    }

    public View getIconLayoutView() {
        return iconLayout;
    }

    /**
     * Adds up getLeft and getTop of the label and of each ancestor up to, but not including, this
     * view. For example, a label at (4, 6) inside a wrapper at (10, 0) gives {14, 6}. The result
     * is written into the caller's array and returned, so the array needs at least two slots.
     */
    public int[] getOffsetFromBubble(int[] outLoc) {
        View v = textView;
        int x = 0;
        int y = 0;
        while (v != this && v != null) {
            x += v.getLeft();
            y += v.getTop();
            v = (View) v.getParent();
        }
        outLoc[0] = x;
        outLoc[1] = y;
        return outLoc;
    }

    public Drawable getIcon() {
        return textView.getIcon();
    }

    public int getIconHeight() {
        return textView.getIconHeight();
    }

    public int getIconPaddingTop() {
        return textView.getPaddingTop();
    }

    public boolean isTextPressed() {
        return textView.isTextPressed();
    }

    public void setStayPressed(boolean stay) {
        textView.setStayPressed(stay);
    }

    public void resetBubble() {
        textView.resetBubble();
    }

    public void setTextVisibility(boolean visible) {
        textView.setTextVisibility(visible);
    }

    public void setIconSelected(boolean value) {
        textView.setIconSelected(value);
    }

    /**
     * Also resizes the cover and broken view to size, so they stay matched to the scaled icon.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Drawable getScaledIcon(Drawable icon, int size) {
        setIconSize(size);
        return textView.getScaledIcon(icon, size);
    }

    public void resetIconState() {
        textView.resetIconState();
    }

    /**
     * Shows drawable, scaled to size px, as the icon above the label instead of a bound item's
     * icon.
     */
    public void setIconDrawable(Drawable drawable, int size) {
        // The scaled icon goes in the top compound drawable slot, and the left, right and bottom
        // slots are cleared.
        textView.setCompoundDrawables(null, getScaledIcon(drawable, size), null, null);
    }

    /**
     * Shows the label as the desktop settings ask (ProfileInfo.TextSettings); with noText the
     * label is hidden.
     */
    public void setTextSettings(ProfileInfo.TextSettings settings) {
        // Masking with 3 keeps only the two Typeface style bits: 0 normal, 1 bold, 2 italic, 3
        // bold italic. For example, fontType 6 gives italic.
        textView.setTypeface(Typeface.defaultFromStyle(settings.fontType & 3));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.fontSize);
        textView.setTextColor(settings.fontColor);
        // With fontShadow on, the label gets a shadow of radius 4, shifted 2 px down, in mostly
        // opaque black; radius 0 removes the shadow layer.
        textView.setShadowLayer(settings.fontShadow ? 4f : 0f, 0f, settings.fontShadow ? 2f : 0f, 0xCC000000);
        textView.setSingleLine(settings.textSingleLine);
        // Paddings are stored in dp and converted to px for the display density, and each axis
        // uses the same value on both sides.
        int h = DensityUtil.dpToPx(getContext(), settings.leftRightPadding);
        int v = DensityUtil.dpToPx(getContext(), settings.topBottomPadding);
        textView.setPadding(h, v, h, v);
        textView.setTextVisibility(!settings.noText);
    }

    /**
     * Label text size in px. The cover and broken views are sized to iconSizePx.
     */
    public void setIconMetrics(int iconSizePx, int iconTextSizePx) {
        // Text size is applied in raw pixels here, unlike setTextSettings, which uses sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSizePx);
        setIconSize(iconSizePx);
    }

    @Override
    public void setTag(Object tag) {
        textView.setTag(tag);
        editIcon.setTag(tag);
    }

    @Override
    public Object getTag() {
        return textView.getTag();
    }

    /**
     * Uses the FrameLayout's own tag slot, separate from the label tag that setTag and getTag use.
     */
    public void setNormalTag(Object tag) {
        super.setTag(tag);
    }

    public Object getNormalTag() {
        return super.getTag();
    }

    /**
     * Returning false leaves key presses unconsumed by this container.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    // ////////////////////////////////////
    // ///// methods delegated to TextView
    // ////////////////////////////////////

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextColor(ColorStateList color) {
        textView.setTextColor(color);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setCompoundDrawablePadding(int padding) {
        textView.setCompoundDrawablePadding(padding);
    }

    /**
     * vp sets the top and bottom margins and hp the left and right margins of the icon layout;
     * they apply on the next layout.
     */
    public void setIconMargins(int vp, int hp) {
        LayoutParams iconLayoutlp = (FrameLayout.LayoutParams) iconLayout.getLayoutParams();
        iconLayoutlp.topMargin = vp;
        iconLayoutlp.bottomMargin = vp;

        iconLayoutlp.leftMargin = hp;
        iconLayoutlp.rightMargin = hp;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
        editIcon.setOnClickListener(onClickListener);
    }

    public void setOnBubbleClickListener(OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.longClickListener = onLongClickListener;
    }

    public Drawable[] getCompoundDrawables() {
        return textView.getCompoundDrawables();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    // Wiggles the bubble and shows the edit badge while the edit mode is open.
    @Override
    public void suspend() {
        // Does nothing outside the main page edit mode, so the wiggle, the shorter timeout and the
        // badge appear only there.
        if (LauncherApplication.isMainPageEditModeOpen()) {
            AnimationSet as = new AnimationSet(false);
            // The set's 80 ms duration applies to each child, so every pass of the reversing
            // rotation and shift lasts 80 ms.
            as.setDuration(80);
            // Rocks between -1 and +1 degrees about a pivot at the horizontal centre and at a
            // random height between 20% and 60%, so neighbouring bubbles do not move in step.
            RotateAnimation ra = new RotateAnimation(-1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    (float) (0.2f + 0.4f * Math.random()));
            ra.setRepeatMode(Animation.REVERSE);
            ra.setRepeatCount(Animation.INFINITE);
            ra.setInterpolator(new BounceInterpolator());
            // Shifts by up to 2 px right and 3 px down, reversing on each pass like the rotation.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 2, 0, 3);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setInterpolator(new BounceInterpolator());
            as.addAnimation(translateAnimation);
            as.addAnimation(ra);
            as.setInterpolator(new BounceInterpolator());
            // A random start delay of 0 to 49 ms staggers bubbles that enter edit mode together.
            as.setStartOffset((long) (50 * Math.random()));
            startAnimation(as);
            wiggling = true;
            // The long-press timeout is shortened while wiggling; resume restores 300 ms.
            textView.setLongPressTimeout(100);
            // Shows the badge only for display type 0 and never for an item tagged as the freeze
            // shortcut; a tag that is not an ItemInfo still gets the badge.
            if (displayType == 0 && (!(getTag() instanceof ItemInfo) || ((ItemInfo) getTag()).itemType != ItemConstants.FREEZE_SHORTCUT_TYPE)) {
                editIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void resume() {
        // Undoes each thing suspend sets, whether or not suspend ran: it stops the animation,
        // restores the 300 ms timeout and hides the badge.
        clearAnimation();
        wiggling = false;
        textView.setLongPressTimeout(300);
        editIcon.setVisibility(View.GONE);
    }

    /**
     * A null drawable hides the badge; any other drawable shows it.
     */
    public void setEditModeIcon(Drawable drawable) {
        editIcon.setImageDrawable(drawable);
        if (drawable != null) {
            editIcon.setVisibility(View.VISIBLE);
        } else {
            editIcon.setVisibility(View.GONE);
        }
    }

    public void showCoverWithCallback(final Runnable callback) {
        fadeInCover(callback);
    }

    /**
     * Waits 100 ms, then lets the broken view run its break. The cover is hidden and the callback
     * run only when startBreak calls its completion runnable. A null callback is allowed.
     */
    public void hideCoverWithCallback(final Runnable callback) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                brokenView.startBreak(new Runnable() {
                    @Override
                    public void run() {
                        coverView.setVisibility(GONE);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        }, 100);
    }

    /**
     * hideCover and showCover change visibility only when it differs from the target, with no
     * animation.
     */
    public void hideCover() {
        if (coverView.getVisibility() != View.GONE) {
            coverView.setVisibility(View.GONE);
        }
    }

    public void showCover() {
        if (coverView.getVisibility() != View.VISIBLE) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cover is made visible before the 0-to-1 alpha animation starts, so it fades in over 1 s;
     * the callback, if any, runs when the animation ends.
     */
    public void fadeInCover(final Runnable callback) {
        coverView.setVisibility(View.VISIBLE);
        AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(1000);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coverView.startAnimation(fadeInAnim);
    }

    /**
     * At most one extra view is tracked, and it is added to the bubble wrapper rather than to this
     * container.
     */
    private View extraView;

    /**
     * Removes any earlier extra view first, so repeated calls do not stack views in the wrapper.
     */
    public void setExtraView(View view, LayoutParams lp) {
        if (extraView != null) {
            bubbleWrapper.removeView(extraView);
        }
        extraView = view;
        bubbleWrapper.addView(view, lp);
    }

    /**
     * Leaves the wrapper untouched when no extra view is set.
     */
    public void removeExtraView() {
        if (extraView != null) {
            bubbleWrapper.removeView(extraView);
        }
        extraView = null;
    }
}
