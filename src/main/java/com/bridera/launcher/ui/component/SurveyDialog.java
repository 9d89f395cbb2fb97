/*
 * Shows a short survey with three answer choices, a close icon and an underlined feedback-mail
 * link, reporting a stats action for every tap. Picking an answer hides the choices and shows a
 * thanks tip. Two answers then close the dialog one second later through a handler message, while
 * the third keeps it open with the mail link still visible. The close icon reports one of two
 * actions, depending on whether the choices were still showing, so closing before answering is
 * counted apart from closing after.
 */
package com.bridera.launcher.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.settings.FeedbackSender;
import com.bridera.support.cloud.stats.StatsManager;

public class SurveyDialog extends AlertDialog implements View.OnClickListener {
    private LinearLayout rootLayout;
    private ImageView cancelIcon;
    private LinearLayout surveyContent;

    private TextView addScreenText;
    private TextView noSenseText;
    private TextView likeItText;

    private LinearLayout finishTip;

    private TextView suggestionMailText;
    
    /**
     * Message 0 is the delayed close posted by showThanksAndDismiss. The handler is bound to the
     * looper of the thread that builds the dialog.
     */
    private Handler dismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    dismiss();
                    break;
            }
        }
        
    };

    public SurveyDialog(Context context) {
        super(context);

        // Views are looked up here, before the dialog is created, so click listeners can be
        // attached right away.
        rootLayout = (LinearLayout)(LayoutInflater.from(context).inflate(R.layout.survey_dialog, null));
        cancelIcon = (ImageView)(rootLayout.findViewById(R.id.cancel_icon));
        surveyContent = (LinearLayout)(rootLayout.findViewById(R.id.survey_content));
        addScreenText = (TextView)(rootLayout.findViewById(R.id.add_screen));
        noSenseText = (TextView)(rootLayout.findViewById(R.id.no_sense));
        likeItText = (TextView)(rootLayout.findViewById(R.id.like_it));
        finishTip = (LinearLayout)(rootLayout.findViewById(R.id.survey_finish_tip));
        suggestionMailText = (TextView)(rootLayout.findViewById(R.id.survey_suggestion_mail));

        // The whole link text is underlined to make it look like a link.
        final SpannableString mailText = new SpannableString(suggestionMailText.getText());
        mailText.setSpan(new UnderlineSpan(), 0, mailText.length(), 0);
        suggestionMailText.setText(mailText);

        cancelIcon.setOnClickListener(this);
        addScreenText.setOnClickListener(this);
        noSenseText.setOnClickListener(this);
        likeItText.setOnClickListener(this);
        suggestionMailText.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // Called after super.onCreate, so the inflated layout replaces the AlertDialog's built-in
        // content.
        setContentView(rootLayout);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelIcon) {
            // Visible choices mean no answer was picked yet, which selects the action reported.
            if (surveyContent.getVisibility() == View.VISIBLE) {
                StatsManager.reportAction(398095);
            } else {
                StatsManager.reportAction(398096);
            }
            dismiss();
        } else if(v == addScreenText) {
            StatsManager.reportAction(398093);
            showThanksAndDismiss();
        } else if (v == noSenseText) {
            StatsManager.reportAction(398094);
            showThanks();
        } else if (v == likeItText) {
            StatsManager.reportAction(398092);
            showThanksAndDismiss();
        } else if (v == suggestionMailText) {
            StatsManager.reportAction(398097);
            FeedbackSender sender = new FeedbackSender();
            sender.sendFeedback(FeedbackSender.FeedbackType.ThreePageSurvey);
            dismiss();
        }
    }
    
    private void showThanksAndDismiss() {
        surveyContent.setVisibility(View.GONE);
        finishTip.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the link's space, so the layout doesn't shift during
        // the one-second wait.
        suggestionMailText.setVisibility(View.INVISIBLE);
        dismissHandler.sendEmptyMessageDelayed(0, 1000);
    }
    
    private void showThanks() {
        surveyContent.setVisibility(View.GONE);
        finishTip.setVisibility(View.VISIBLE);
    }
}
