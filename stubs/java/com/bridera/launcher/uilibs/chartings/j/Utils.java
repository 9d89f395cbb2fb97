// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// number formatting.
package com.bridera.launcher.uilibs.chartings.j;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Utils {

    /**
     * number with digits decimals, grouped by thousands when separateThousands.
     */
    public static String formatNumber(float number, int digits, boolean separateThousands) {
        DecimalFormat format = new DecimalFormat();
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setGroupingUsed(separateThousands);
        return format.format(number);
    }
}
