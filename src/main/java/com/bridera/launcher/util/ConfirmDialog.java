package com.bridera.launcher.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.launcher.R;

import java.util.Arrays;

/**
 * Message dialog with an optional title and a row of buttons, left to right in the given order.
 * The buttons do not dismiss the dialog by themselves; their listeners do.
 */
public class ConfirmDialog extends Dialog {
    private String message;
    private String title;
    private DialogButton[] buttons = new DialogButton[0];

    /**
     * A button listener that just closes the dialog.
     */
    public final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public ConfirmDialog(Context context, String message, String title) {
        super(context);
        this.message = message;
        this.title = title;
    }

    /**
     * Must be called before show().
     */
    public void setButtons(DialogButton[] buttons) {
        this.buttons = buttons;
    }

    /**
     * Adds button after the others; must be called before show().
     */
    public void addButton(DialogButton button) {
        buttons = Arrays.copyOf(buttons, buttons.length + 1);
        buttons[buttons.length - 1] = button;
    }

    /**
     * Must be called before show().
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        TextView titleView = (TextView) findViewById(R.id.confirm_title);
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        LinearLayout buttonBar = (LinearLayout) findViewById(R.id.confirm_buttons);
        for (DialogButton button : buttons) {
            Button view = new Button(getContext(), null, android.R.attr.buttonBarButtonStyle);
            view.setText(button.label);
            view.setOnClickListener(button.listener);
            buttonBar.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
