/*
 * Sorts AppInfo or RecentContactItem entries for a filtered search list by comparing a name string
 * and a label string taken from each entry. setFilter keeps trimmed, lower-cased text in a field
 * that every compare call reads. So the filter must be set before sorting, and it applies to all
 * later sorts until it is replaced. The label match is tried first, then the first-character rule,
 * then the default-locale Collator.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;

import com.bridera.launcher.pinyin.ContactNameHelper;
import com.bridera.launcher.model.AppInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps and contacts by the position of the filter text in their labels,
 * then puts names starting with a space, a lowercase letter or a digit first,
 * and falls back to the collator.
 */
public class ContactComparator<T> implements Comparator<T> {

    private ContactNameHelper nameHelper;

    private final Collator collator;

    private String filterText;

    public ContactComparator(Context context) {
        this.nameHelper = new ContactNameHelper(context);
        this.collator = Collator.getInstance();
    }

    public void setFilter(String filter) {
        if (filter != null) {
            // A null filter keeps the previous one; text that trims to empty turns the label step
            // off.
            filterText = filter.trim().toLowerCase();
        }
    }

    @Override
    public int compare(T lhs, T rhs) {
        // Only lhs picks the branch and rhs is cast to the same type, so both entries must be of
        // one class.
        if (lhs instanceof AppInfo) {
            return compareEntries(((AppInfo) lhs).title.toString(), ((AppInfo) lhs).label, ((AppInfo) rhs).title.toString(), ((AppInfo) rhs).label);
        } else if (lhs instanceof RecentContactItem) {
            return compareEntries(((RecentContactItem) lhs).lookupKey, ((RecentContactItem) lhs).label, ((RecentContactItem) rhs).lookupKey, ((RecentContactItem) rhs).label);
        } else {
            return 0;
        }
    }

    public int compareEntries(String lhString, String lhLabel, String rhString, String rhLabel) {
        if (filterText != null && filterText.length() > 0) {
            // indexOf is case-sensitive, so the lower-cased filter only matches where the label's
            // own letters are lower case.
            int lhSearchMode = lhLabel.indexOf(filterText);
            int rhSearchMode = rhLabel.indexOf(filterText);
            // Example: filter "ma" with labels "maps" (index 0) and "gmail" (index 2) gives -1.
            // When either label lacks the filter, or both match at the same index, the name rules
            // decide.
            if (lhSearchMode >= 0 && rhSearchMode >= 0) {
                if (lhSearchMode < rhSearchMode) {
                    return -1;
                } else if (lhSearchMode > rhSearchMode) {
                    return 1;
                }
            }
        }
        // The name is lower-cased before the test, so an initial A-Z also counts: "Zoe" sorts
        // before a name starting with a CJK character or a symbol.
        boolean lhStartsWithSearchable = (lhString.length() > 0)
                && isSearchableChar(lhString.toLowerCase().codePointAt(0));
        boolean rhStartsWithSearchable = (rhString.length() > 0)
                && isSearchableChar(rhString.toLowerCase().codePointAt(0));

        int result = 0;
        if (lhStartsWithSearchable && !rhStartsWithSearchable) {
            result = -1;
        } else if (!lhStartsWithSearchable && rhStartsWithSearchable) {
            result = 1;
        } else {
            result = collator.compare(lhString, rhString);
        }
        return result;
    }

    /**
     * Returns true if 'c' is a space, a lowercase ASCII letter or a digit
     */
    private boolean isSearchableChar(int c) {
        return (c == 0x20) || (c >= 0x61 && c <= 0x7a) || (c >= 0x30 && c <= 0x39);
    }
}
