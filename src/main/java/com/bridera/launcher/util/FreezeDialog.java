/*
 * Shows a dialog inviting the user to open FreezeActivity, placed next to an anchor view with a
 * small arrow pointing at it. showIfWanted checks a stored flag and posts the dialog's creation to
 * the anchor. showNearView then runs positionNearView, which works out window offsets from where a
 * screen-centred dialog would sit. positionNearView passes its result to updateArrow, which picks
 * a fixed corner arrow or adds a positioned one. The fields isAbove, arrowFlipped and arrow carry
 * over between placements on the same instance. show registers a receiver for the
 * close-system-dialogs broadcast and dismiss unregisters it, so the two must stay paired.
 */
package com.bridera.launcher.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridera.launcher.Frozen.FrozenSpDao;
import com.bridera.launcher.R;
import com.bridera.launcher.main.FreezeActivity;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.DensityUtil;
import com.bridera.support.util.ScreenUtil;

/**
 * 自定义弹框控件
 */
public class FreezeDialog extends AlertDialog {

    private Context hostContext;// 依赖的上下文
    private ViewGroup rootView;// 具体蓝底view
    private RelativeLayout topContainer;// 过三角形显示的层
    private RelativeLayout bottomContainer;// 箭头在下方的层
    private ImageView rightArrow;// 靠右上方小箭头
    private ImageView leftArrow;// 靠左下方小箭头
    private ImageView arrow;// 动态添加的箭头

    private int dialogWidth;// 对话框宽度
    private int dialogHeight;// 对话框高度
    /**
     * In pixels; it moves the side thresholds in positionNearView inward from the dialog's edges.
     */
    private int arrowInset;// 距离页面边缘的距离

    /**
     * True when the anchor lies above the dialog, so the arrow goes in the top container and
     * points up. It keeps its old value when none of the vertical cases in positionNearView
     * matches.
     */
    private boolean isAbove = false;// 底部是否越界
    private boolean arrowFlipped = false;// 两侧越界时是否翻转

    private  TextView laterButton;
    private  TextView okButton;

    private FrozenSpDao prefs;

    /**
     * Sizes are converted from dp to pixels once here. The receiver and filter are only created
     * here, and registration waits for show.
     */
    public FreezeDialog(Context activity) {
        super(activity);
        hostContext = activity;
        dialogWidth = DensityUtil.dpToPx(hostContext, 300);
        dialogHeight = DensityUtil.dpToPx(hostContext, 276);
        arrowInset = DensityUtil.dpToPx(hostContext, 18);
        initViews();
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeReceiver = new CloseDialogReceiver();
        prefs = PrefsRegistry.getInstance(FrozenSpDao.class);
    }

    private void initViews() {
        // Requesting no title has to come before the content view is set, which happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_null);
        setCanceledOnTouchOutside(false);
        rootView = (RelativeLayout) LayoutInflater.from(hostContext).inflate(R.layout.freeze_dialog_view, null);
        topContainer = (RelativeLayout) rootView.findViewById(R.id.dialog_top);
        bottomContainer = (RelativeLayout) rootView.findViewById(R.id.dialog_bottom);
        rightArrow = (ImageView) rootView.findViewById(R.id.right_top);
        rightArrow.setVisibility(View.GONE);
        leftArrow = (ImageView) rootView.findViewById(R.id.left_bottom);
        leftArrow.setVisibility(View.GONE);
        laterButton=(TextView) rootView.findViewById(R.id.freez_btn_later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later stores both flags as true. showIfWanted reads KEY_MAIN_FREEZE_TOAST, so
                // after this it stops offering the dialog.
                prefs.putBoolean("KEY_RIGHT_FREEZE_TOAST", true);
                prefs.putBoolean("KEY_MAIN_FREEZE_TOAST",true);
                dismiss();
            }
        });
        okButton=(TextView) rootView.findViewById(R.id.freez_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before FreezeActivity starts, with a boolean extra set to true
                // on the intent.
                dismiss();
                Intent intent = new Intent(hostContext, FreezeActivity.class);
                intent.putExtra("open_from_laser_launcher", true);
                hostContext.startActivity(intent);
            }
        });
    }

    /**
     * 确定要显示到的位置
     *
     * @param bindView 依赖的view
     */
    private void positionNearView(View bindView) {
        // Without an anchor there is nothing to place against. dismiss does nothing unless the
        // dialog is showing.
        if (bindView == null) {
            dismiss();
        } else {
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            int screenHight = ScreenUtil.getScreenHeight();
            int screenWidth = ScreenUtil.getScreenWidth();
            int[] location = new int[2];
            bindView.getLocationOnScreen(location);
            int viewHeight = bindView.getMeasuredHeight();
            int viewWidth = bindView.getMeasuredWidth();
            int xPosition = location[0];
            int yPosition = location[1];

            // Each vertical threshold below is an edge of a dialog centred on screen: the top at
            // screenHight/2 - contentHeight/2 and the bottom at screenHight/2 + contentHeight/2.
            // Each offset is the anchor's distance from that edge.
            int contentWidth = dialogWidth;
            int contentHeight = dialogHeight;
            // 底部越界
            if (yPosition + viewHeight < screenHight / 2 - contentHeight / 2) {
                isAbove = true;
                // Example: a screen height of 1920 and a dialog height of 828 put the centred top
                // at 546. An anchor whose bottom is at 300 gives wl.y = 300 - 546 = -246, with the
                // arrow on top.
                wl.y = yPosition + viewHeight - (screenHight / 2 - contentHeight / 2);
            } else if (yPosition > screenHight / 2 + contentHeight / 2) {
                isAbove = false;
                // Here the anchor's top is below the centred bottom edge, so the offset is
                // positive. The next case uses the same formula and gets a negative result.
                wl.y = yPosition - (screenHight / 2 + contentHeight / 2);
            } else if (screenHight / 2 < yPosition && yPosition < screenHight / 2 + contentHeight / 2) {
                isAbove = false;
                wl.y = yPosition - (screenHight / 2 + contentHeight / 2);
            } else if (screenHight / 2 > yPosition && yPosition + viewHeight > screenHight / 2 - contentHeight / 2) {
                // An anchor that starts above the screen middle and crosses the centred top edge
                // takes the arrow-on-top placement, as in the first case.
                isAbove = true;
                wl.y = yPosition + viewHeight - (screenHight / 2 - contentHeight / 2);
            }
            // 右边越界
            if (xPosition > screenWidth / 2 + contentWidth / 2 - arrowInset) {
                // The right test uses the anchor's left x, while the left test below uses its
                // centre. On this side a corner arrow is used only when the anchor is above.
                if (isAbove) {// 右上方小箭头
                    arrowFlipped = true;
                } else {// 左下方小箭头
                    arrowFlipped = false;
                }
                // Example: a screen width of 1080, a dialog of 900 and an inset of 54 give a
                // threshold of 936. An anchor at x 1000 that is 100 wide gives wl.x = 50 + 1000 -
                // 936 = 114.
                wl.x = viewWidth / 2 + xPosition - (screenWidth / 2 + contentWidth / 2 - arrowInset);
            } else if (viewWidth / 2 + xPosition < screenWidth / 2 - contentWidth / 2 + arrowInset) {
                // On the left side the corner arrow is the bottom-left one, so flipping happens
                // only when the anchor is below.
                if (!isAbove) {
                    arrowFlipped = true;
                } else {
                    arrowFlipped = false;
                }
                wl.x = viewWidth / 2 + xPosition - (screenWidth / 2 - contentWidth / 2 + arrowInset);
            } else {
                // Between the two thresholds the dialog keeps its horizontal centre and gets a
                // free arrow.
                wl.x = 0;
                arrowFlipped = false;
            }
            updateArrow(isAbove, arrowFlipped, xPosition, viewWidth);
        }
    }

    /**
     * 根据越界情况显示箭头：两侧越界时显示固定箭头，否则动态添加箭头
     *
     * @param isAbove      箭头是否在上方
     * @param isXOver      两侧是否越界
     * @param xPosition    依赖view的x坐标
     * @param viewWidth    依赖view的宽度
     */
    private void updateArrow(boolean isAbove, boolean isXOver, int xPosition, int viewWidth) {
        // The arrow added by an earlier call goes first.
        if (arrow != null) {
            ((ViewGroup) arrow.getParent()).removeView(arrow);
            // Cleared because the removed view has no parent left, so a second removal would fail.
            arrow = null;
        }
        // A side overflow shows one of the two fixed arrows from the layout and hides the other.
        if (isXOver) {// X轴越界
            if (isAbove) {// 右上方小箭头
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.GONE);

            } else {// 左下方小箭头
                rightArrow.setVisibility(View.GONE);
                leftArrow.setVisibility(View.VISIBLE);
            }
        } else {// 动态产生箭头
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            // Each call adds one ImageView to the container, in place of the earlier call's.
            arrow = new ImageView(hostContext);
            RelativeLayout.LayoutParams ap = new RelativeLayout.LayoutParams(
                    DensityUtil.dpToPx(hostContext, 13.3f)
                    , DensityUtil.dpToPx(hostContext, 6.7f)
                    );
            // The left margin is the anchor's centre measured from the left edge of a centred
            // dialog. For example, a centre at 500 with a screen of 1080 and a dialog of 900 gives
            // 500 - 90 = 410.
            int leftMargins = xPosition + viewWidth/2 - (ScreenUtil.getScreenWidth()/2 - dialogWidth/2);
            // The right margin is chosen so that the left margin, the arrow width and the right
            // margin add up to screenWidth/2 + dialogWidth/2.
            ap.setMargins(leftMargins, 0
                    , ScreenUtil.getScreenWidth()/2 + dialogWidth/2
                    - leftMargins
                    - DensityUtil.dpToPx(hostContext, 13.3f)
                    , 0);
            // An anchor above gets an up arrow in the top container, and an anchor below gets a
            // down arrow in the bottom container.
            if (isAbove) {
                arrow.setImageDrawable(hostContext.getResources().getDrawable(R.drawable.img_blue_up));
                topContainer.addView(arrow, ap);
            } else {
                arrow.setImageDrawable(hostContext.getResources().getDrawable(R.drawable.img_down));
                bottomContainer.addView(arrow, ap);
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        // The content is the view tree inflated in the constructor, so the dialog's layout comes
        // from initViews.
        super.setContentView(rootView, mParams);
    }

    /**
     * Invites to freezing against anchor once it is laid out, until "Later" has been chosen.
     */
    public static void showIfWanted(final Context activity, final View anchor) {
        // The flag defaults to false, so the dialog is offered until Later stores true.
        if (!PrefsRegistry.getInstance(FrozenSpDao.class).getBoolean("KEY_MAIN_FREEZE_TOAST", false)) {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    // Each call that passes the check creates a new dialog instance.
                    new FreezeDialog(activity).showNearView(anchor);
                }
            });
        }
    }

    /**
     * 依赖某view来展示弹框
     *
     * @param bindView 需要依赖的view
     */
    public void showNearView(View bindView) {
        // Positioning runs before show() so the window attributes apply when it appears. A null
        // view dismisses, and nothing is shown.
        positionNearView(bindView);
        if (bindView != null) {
            this.show();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // The receiver is registered only after super.show returns. An exception from either
            // step is caught and dropped, and if show threw, nothing is registered.
            hostContext.registerReceiver(closeReceiver, closeFilter);
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        // The isShowing check stops a second dismiss from unregistering the receiver again. That
        // second dismiss can come from a button, the receiver or a null anchor.
        if(isShowing()){
            try {
                super.dismiss();
                hostContext.unregisterReceiver(closeReceiver);
            } catch (Exception e) {
            }
        }
    }
    /**
     * 注册广播监听系统对话框关闭
     */
    private CloseDialogReceiver closeReceiver;
    private IntentFilter closeFilter;

    private class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again, even though the registration filter holds only this
            // action.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                dismiss();
            }
        }

    }


}
