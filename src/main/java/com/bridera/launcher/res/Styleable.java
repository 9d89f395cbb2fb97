package com.bridera.launcher.res;

import com.bridera.launcher.R;

/**
 * Attribute sets read from the theme.
 */
public class Styleable {
    /**
     * 0 the ring drawn behind the progress arc, 1 how far the ring reaches past the icon, 2 the
     * arc's stroke width.
     */
    public static final int[] PreloadIconDrawable = R.styleable.PreloadIconDrawable;

    /**
     * 0 the card's style: 0 recent people, 1 recent apps.
     */
    public static final int[] CommonCustomWidgetView = R.styleable.CommonCustomWidgetView;
}
