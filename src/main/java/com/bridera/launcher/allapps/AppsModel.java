/*
 * Turns app lists into the flat adapter entries and fast-scroll index entries of the all-apps
 * grid. setApps clears both lists, appends the new-apps and recent-apps header sections, then
 * sorts all apps by section name and title and groups each run with the same name. The getters
 * return the live lists, so they change on the next setApps.
 */
package com.bridera.launcher.allapps;

import com.bridera.launcher.model.AppInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The all-apps grid's rows: the new apps, the recent apps, then every app by title under its
 * first letter ("#" for titles that start with a digit or sign). Each section starts on a new row
 * after a placeholder, unless the placement rule lets a short one go on in the row before; the
 * fast-scroll index gets one entry per section.
 */
public class AppsModel {
    private final List<AllAppsItems.ListEntry> items = new ArrayList<>();
    private final List<AllAppsItems.AppListItem> indexItems = new ArrayList<>();

    public List<AllAppsItems.ListEntry> getItems() {
        return items;
    }

    public List<AllAppsItems.AppListItem> getIndexItems() {
        return indexItems;
    }

    /**
     * All apps has no search field, so the grid never shows an empty search result.
     */
    public boolean isEmptySearch() {
        return false;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setApps(List<AppInfo> apps, List<AppInfo> newApps, List<AppInfo> recentApps, String newLabel,
                        String recentLabel, int columns, AllAppsItems.PlacementCallback placement) {
        // Clearing makes each call replace the previous content, and positions restart at 0.
        items.clear();
        indexItems.clear();
        addHeaderSection(newApps, 1, newLabel);
        addHeaderSection(recentApps, 2, recentLabel);

        List<AppInfo> sorted = new ArrayList<>(apps);
        final Collator collator = Collator.getInstance();
        Collections.sort(sorted, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                // The section name is compared first, so apps sort in the order of their first
                // characters: "#" (0x23) comes before "A", and non-ASCII letters come after "Z" by
                // char code. Within a section, the default-locale Collator orders the titles.
                int c = sectionName(a).compareTo(sectionName(b));
                return c != 0 ? c : collator.compare(a.title.toString(), b.title.toString());
            }
        });

        AllAppsItems.SectionInfo group = null;
        int labels = 0;
        // Each pass takes the run [start, end) of apps that share one section label, then moves
        // start to end.
        for (int start = 0; start < sorted.size(); ) {
            String label = sectionName(sorted.get(start));
            int end = start;
            while (end < sorted.size() && sectionName(sorted.get(end)).equals(label)) {
                end++;
            }
            AllAppsItems.ListEntry first = bubble(sorted.get(start), label);
            AllAppsItems.SectionInfo next = new AllAppsItems.SectionInfo();
            next.firstEntry = first;
            // The first letter section always opens a group behind a placeholder. Later sections
            // join the current group only when the callback allows it, given the group's item
            // count so far and the number of labels it holds; a new group resets labels to 0, and
            // the increment that follows makes it 1.
            if (group == null || !placement.canPlaceSection(group, next, group.itemCount, columns, labels)) {
                add(placeholder(1, label));
                group = next;
                labels = 0;
            }
            labels++;
            // Every letter section gets its own index entry, even one that shares rows with the
            // section before, and that entry points at its first bubble.
            addIndexItem(label, 0, first);
            for (int i = start; i < end; i++) {
                // Reusing first makes the index entry's firstApp the same object that goes into
                // items, so it gets a real position.
                AllAppsItems.ListEntry entry = i == start ? first : bubble(sorted.get(i), label);
                entry.section = group;
                // The count runs across merged sections. If A holds 3 items and B joins it, B's
                // first entry gets indexInSection 3.
                entry.indexInSection = group.itemCount++;
                add(entry);
            }
            start = end;
        }
    }

    /**
     * New (iconType 1) or recent (2) apps under a header placeholder of kind iconType + 1; no
     * other section shares their rows.
     */
    private void addHeaderSection(List<AppInfo> apps, int iconType, String label) {
        // An empty list adds no placeholder and no index entry.
        if (apps.isEmpty()) {
            return;
        }
        AllAppsItems.SectionInfo section = new AllAppsItems.SectionInfo();
        section.firstEntry = placeholder(iconType + 1, label);
        add(section.firstEntry);
        for (AppInfo app : apps) {
            AllAppsItems.ListEntry entry = bubble(app, label);
            entry.section = section;
            entry.indexInSection = section.itemCount++;
            // The index entry points at the first bubble, not at the header placeholder.
            if (entry.indexInSection == 0) {
                addIndexItem(label, iconType, entry);
            }
            add(entry);
        }
    }

    private static String sectionName(AppInfo app) {
        // A null or blank title falls into "#".
        String title = app.title == null ? "" : app.title.toString().trim();
        char c = title.isEmpty() ? '#' : Character.toUpperCase(title.charAt(0));
        // ASCII letters A-Z and letters above 127 each name their own section, so 'a' becomes "A"
        // and 'é' becomes "É". Digits, punctuation and other characters become "#".
        return c >= 'A' && c <= 'Z' || c > 127 && Character.isLetter(c) ? String.valueOf(c) : "#";
    }

    private static AllAppsItems.ListEntry bubble(AppInfo app, String label) {
        AllAppsItems.ListEntry entry = new AllAppsItems.ListEntry();
        entry.viewType = 1;
        entry.label = label;
        entry.appInfo = app;
        return entry;
    }

    private static AllAppsItems.ListEntry placeholder(int kind, String label) {
        AllAppsItems.ListEntry entry = new AllAppsItems.ListEntry();
        entry.viewType = 0;
        entry.kind = kind;
        entry.label = label;
        return entry;
    }

    private void add(AllAppsItems.ListEntry entry) {
        // The position is set before the add, so it always equals the entry's index in items.
        entry.position = items.size();
        items.add(entry);
    }

    private void addIndexItem(String title, int iconType, AllAppsItems.ListEntry firstApp) {
        AllAppsItems.AppListItem item = new AllAppsItems.AppListItem();
        // Only the first character is kept, upper-cased with the root locale so the result does
        // not depend on the device language.
        item.title = title.toUpperCase(Locale.ROOT).substring(0, 1);
        item.iconType = iconType;
        item.firstApp = firstApp;
        indexItems.add(item);
    }
}
