/*
 * Answers AllAppsItems' placement callback for a section, given its item count, the grid's column
 * count and a label count. A section passes only when it starts with an app bubble and all limits
 * hold. Its partial last row must be nonempty and narrower than horizontalLimit, its whole rows
 * fewer than rowLimit, and labelCount below heightLimit. Its first label must also match the next
 * section's in being ASCII-encodable or not.
 */
package com.bridera.launcher.allapps;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

final class PlacementRule implements AllAppsItems.PlacementCallback {
    private int horizontalLimit;
    private int rowLimit;
    private int heightLimit;
    /**
     * Reused on every call to test whether a first label is pure ASCII.
     */
    private CharsetEncoder asciiEncoder;

    public PlacementRule(int horizontalLimit, int rowLimit, int heightLimit) {
        this.horizontalLimit = horizontalLimit;
        this.rowLimit = rowLimit;
        this.heightLimit = heightLimit;
        asciiEncoder = Charset.forName("US-ASCII").newEncoder();
    }

    @Override
    public boolean canPlaceSection(AllAppsItems.SectionInfo section, AllAppsItems.SectionInfo nextSection, int itemCount, int columns, int labelCount) {
        boolean canPlace = false;
        if (section.firstEntry != null && section.firstEntry.viewType == 1) {
            // columns is used as a divisor and must be nonzero. Example: itemCount 7 and columns 3
            // give itemRow 2 and itemColumn 1.
            int itemRow = itemCount / columns;
            int itemColumn = itemCount % columns;
            boolean asciiMismatch = false;
            // nextSection is read without a null check whenever the section starts with a bubble.
            if (section.firstEntry != null && nextSection.firstEntry != null) {
                boolean thisAscii = asciiEncoder.canEncode(section.firstEntry.label);
                boolean nextAscii = asciiEncoder.canEncode(nextSection.firstEntry.label);

                if (thisAscii != nextAscii) {
                    asciiMismatch = true;
                }
            }

            // For example, limits 3, 2 and 4 with itemCount 5, columns 4 and labelCount 1 give row
            // 1 and column 1, which passes if the ASCII test matches.
            canPlace = itemColumn > 0 && itemColumn < horizontalLimit && itemRow < rowLimit
                    && labelCount < heightLimit && !asciiMismatch;
        }

        return canPlace;
    }
}
