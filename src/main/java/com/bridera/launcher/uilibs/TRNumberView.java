package com.bridera.launcher.uilibs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A large number, e.g. the share of memory in use on the clean log page.
 */
public class TRNumberView extends TextView {

    public TRNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(String number) {
        setText(number);
    }
}
