package com.bridera.launcher.util;

import android.view.View;

/**
 * Label and click action of one button in a ConfirmDialog.
 */
public class DialogButton {
    public final String label;
    public final View.OnClickListener listener;

    public DialogButton(String label, View.OnClickListener listener) {
        this.label = label;
        this.listener = listener;
    }
}
