/*
 * Help dialog listing six questions with answers. The constructor inflates the layout, wires a
 * close icon and six links that each scroll the help content to their question, and adds drawables
 * to answers four and five through BitmapCompressor.buildImageText. onCreate then installs the
 * inflated view as the content and sizes the window to the screen minus four margins taken from
 * dimension resources.
 */
package com.bridera.launcher.Frozen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.util.BitmapCompressor;
import com.bridera.support.util.ScreenUtil;

public class FreezeHelpDialog extends AlertDialog {
    private ImageView cancelIcon;
    private LinearLayout rootView;
    private ScrollView scrollView;
    private TextView question1, question2, question3, question4, question5, question6;
    private TextView questionLink1, questionLink2, questionLink3, questionLink4, questionLink5, questionLink6;

    /**
     * All view lookups go through the inflated rootView rather than through the dialog's
     * findViewById, since the content view is not set until onCreate.
     */
    public FreezeHelpDialog(Context context) {
        super(context);
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.freeze_help_dialog, null);
        scrollView = (ScrollView) rootView.findViewById(R.id.help_content);
        cancelIcon = (ImageView) rootView.findViewById(R.id.cancel_icon);
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        questionLink1 = (TextView) rootView.findViewById(R.id.question_link_1);
        questionLink2 = (TextView) rootView.findViewById(R.id.question_link_2);
        questionLink3 = (TextView) rootView.findViewById(R.id.question_link_3);
        questionLink4 = (TextView) rootView.findViewById(R.id.question_link_4);
        questionLink5 = (TextView) rootView.findViewById(R.id.question_link_5);
        questionLink6 = (TextView) rootView.findViewById(R.id.question_link_6);
        bindLinkToQuestion(questionLink1, 1);
        bindLinkToQuestion(questionLink2, 2);
        bindLinkToQuestion(questionLink3, 3);
        bindLinkToQuestion(questionLink4, 4);
        bindLinkToQuestion(questionLink5, 5);
        bindLinkToQuestion(questionLink6, 6);

        question1 = (TextView) rootView.findViewById(R.id.question_1);
        question2 = (TextView) rootView.findViewById(R.id.question_2);
        question3 = (TextView) rootView.findViewById(R.id.question_3);
        question4 = (TextView) rootView.findViewById(R.id.question_4);
        question5 = (TextView) rootView.findViewById(R.id.question_5);
        question6 = (TextView) rootView.findViewById(R.id.question_6);
        TextView answer4= (TextView) rootView.findViewById(R.id.answer_4);
        TextView answer5= (TextView) rootView.findViewById(R.id.answer_5);
        // The text already set in the layout is passed back in along with the drawables, so the
        // layout string is the base the images are combined with. Here 0.3f goes with two
        // drawables and 1.0f with one.
        answer4.setText(BitmapCompressor.buildImageText(answer4.getText().toString(), 0.3f, getContext().getResources().getDrawable(R.drawable.icon_freeze_168), getContext().getResources().getDrawable(R.drawable.icon_add_120)));
        answer5.setText(BitmapCompressor.buildImageText(answer5.getText().toString(), 1.0f, getContext().getResources().getDrawable(R.drawable.icon_stop_48)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(rootView);
        WindowManager.LayoutParams windowLayout = getWindow().getAttributes();
        int marginLeft = getContext().getResources().getDimensionPixelOffset(R.dimen.freeze_help_margin_left);
        int marginTop = getContext().getResources().getDimensionPixelOffset(R.dimen.freeze_help_margin_top);
        int marginRight = getContext().getResources().getDimensionPixelOffset(R.dimen.freeze_help_margin_right);
        int marginBottom = getContext().getResources().getDimensionPixelOffset(R.dimen.freeze_help_margin_bottom);
        // Example: a 1080 by 1920 pixel screen with left and right margins of 40 and top and
        // bottom margins of 60 gives a 1000 by 1800 window.
        windowLayout.width = ScreenUtil.getScreenWidth() - marginLeft - marginRight;
        windowLayout.height = ScreenUtil.getScreenHeight() - marginTop - marginBottom;
        getWindow().setAttributes(windowLayout);
    }

    /**
     * The question's top is read when the link is clicked, not when it is bound, because the
     * constructor runs before layout and every getTop would then be 0. getTop is relative to the
     * question's parent, so the scroll lands on the question only if that parent is the scrolled
     * content itself. An index outside 1 to 6 leaves top at 0 and scrolls to the top.
     */
    private void bindLinkToQuestion(TextView link, final int index) {
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int top = 0;
                switch (index) {
                    case 1:
                        top = question1.getTop();
                        break;
                    case 2:
                        top = question2.getTop();
                        break;
                    case 3:
                        top = question3.getTop();
                        break;
                    case 4:
                        top = question4.getTop();
                        break;
                    case 5:
                        top = question5.getTop();
                        break;
                    case 6:
                        top = question6.getTop();
                        break;
                }
                scrollView.scrollTo(0, top);
            }
        });
    }
}
