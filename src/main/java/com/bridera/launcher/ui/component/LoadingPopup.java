/*
 * Full-screen popup whose message fades in on show, and on fadeOutAndReload fades out, switches to
 * the first-loaded text, fades back in and fades out again after 3 seconds. The steps after the
 * first fade-out run through handler messages 1 and 2.
 */
package com.bridera.launcher.ui.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridera.launcher.R;

public class LoadingPopup extends PopupWindow {
    private ViewGroup contentView;

    private TextView messageView;

    public LoadingPopup(Context context) {
        super(context);
        super.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        super.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
        messageView = (TextView) contentView.findViewById(R.id.tv_desc);
        setContentView(contentView);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void show() {
        messageView.setVisibility(View.VISIBLE);
        fade(0, 1, null);
    }

    public void fadeOutAndReload() {
        fade(1, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Cancels any running fade so the new one starts at from; fillAfter keeps the final alpha, so
     * a fade to 0 leaves the text invisible though still VISIBLE.
     */
    private void fade(int from, int to, Animation.AnimationListener listener) {
        messageView.clearAnimation();
        AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setAnimationListener(listener);
        messageView.startAnimation(anim);
    }



    /**
     * Message 1 shows the first-loaded text and queues message 2 three seconds later to fade it
     * out. The handler is bound to the looper of the thread that builds the popup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    messageView.setText(R.string.first_loaded_msg);
                    fade(0, 1, null);
                    handler.sendEmptyMessageDelayed(2, 3000);
                    break;
                case 2:
                    fade(1, 0, null);
                    break;
                default:
                    break;
            }
        }
    };
}
