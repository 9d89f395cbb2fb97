package com.bridera.launcher.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer the launcher opens content in over the workspace (Launcher.fillAlertContent). Content
 * that loads its data when shown is told so as it is added.
 */
public class InnerContentView extends FrameLayout {

    public interface OnAttachListener {
        void onAttatchToContent();
    }

    public InnerContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof OnAttachListener) {
            ((OnAttachListener) child).onAttatchToContent();
        }
    }
}
