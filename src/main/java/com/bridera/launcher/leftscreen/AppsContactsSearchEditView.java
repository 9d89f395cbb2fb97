/*
 * An EditText that tells a listener when Back is released, catching the key in onKeyPreIme so the
 * listener hears it before an open input method consumes it.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class AppsContactsSearchEditView extends EditText {
    private OnBackKeyListener backKeyListener;

    public AppsContactsSearchEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppsContactsSearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppsContactsSearchEditView(Context context) {
        super(context);
    }

    public void setOnBackKeyListener(OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backKeyListener != null) {
                backKeyListener.onBackKeyPressed();
            }
            // Returning false leaves the key unconsumed, so normal Back handling, such as hiding
            // the keyboard, still runs after the listener; key-down events go to super.
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }


    public interface OnBackKeyListener {
        void onBackKeyPressed();
    }

}
