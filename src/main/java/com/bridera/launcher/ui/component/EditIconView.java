/*
 * Edit badge image view with a public back-reference to its CompoundBubbleView, set by that view's
 * constructor.
 */
package com.bridera.launcher.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EditIconView extends ImageView {
    public CompoundBubbleView bubbleView;
    public EditIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
