package com.bridera.launcher.allapps;

import com.bridera.launcher.model.AppInfo;

/**
 * The rows of the all-apps grid as AppsModel builds them, and the entries of its fast-scroll index.
 */
public class AllAppsItems {

    /**
     * Decides whether nextSection may go on in the same grid rows as section: itemCount is the
     * number of items section holds so far, columns the column count, labelCount the number of
     * labels it shows.
     */
    public interface PlacementCallback {
        boolean canPlaceSection(SectionInfo section, SectionInfo nextSection, int itemCount, int columns, int labelCount);
    }

    /**
     * Items that share grid rows; firstEntry is their first bubble (or the header placeholder of
     * the new and recent sections).
     */
    public static class SectionInfo {
        public ListEntry firstEntry;
        public int itemCount;
    }

    /**
     * One adapter position. viewType 0: full-width placeholder before a section (kind 1 before
     * letters, 2 before new apps, 3 before recent apps); 1: an app bubble; 3: the empty-search row.
     */
    public static class ListEntry {
        public int viewType;
        public int kind;
        public String label;
        public AppInfo appInfo;
        public SectionInfo section;
        public int indexInSection;
        public int position;
    }

    /**
     * An entry of the fast-scroll index: a letter (iconType 0), new apps (1) or recent apps (2),
     * and the first app it scrolls to.
     */
    public static class AppListItem {
        public String title;
        public int iconType;
        public ListEntry firstApp;
    }
}
