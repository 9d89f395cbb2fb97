package com.bridera.launcher.ui.component;

/**
 * Which section of a scrolled list is the current one, so an index can highlight its entry. A
 * section is known by the position of its first item.
 */
public class MatchTracker {
    private int current = -1;

    /**
     * The list shows position's section first now.
     */
    public void onPageScrolled(int position) {
        current = position;
    }

    /**
     * The highlight follows the reported positions only, whether the list moves or rests.
     */
    public void onScrollStateChanged(int state) {
    }

    public void onScrollIdle() {
    }

    public boolean isCurrent(int position) {
        return position == current;
    }
}
