/*
 * Formats a byte count as text with a binary unit from B to TB, finding the unit by repeated
 * division by 1024 and truncating, not rounding, the scaled value.
 */
package com.bridera.launcher.util;

import com.bridera.support.util.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class ByteSizeFormatter {
    public static String formatSize(long size, boolean isShort) {
        boolean negative = false;
        long tmp = 1024L;
        int indexQuantity = 0;
        if (size < 0) {
            size = size * -1;
            negative = true;
        }

        // Counts how many powers of 1024 fit, so 1536 gives index 1 and "1.5KB"; tmp wraps to 0
        // once it passes 1024^6, which ends the loop.
        while (size / tmp > 0) {
            indexQuantity++;
            tmp = tmp * 1024;
            if (tmp == 0) {
                break;
            }
        }
        String str = null;
        double value;
        switch (indexQuantity) {
            case 0:
                str = size + "B";
                break;
            case 1:
                value = size * 1.0 / 1024L;
                str = formatDecimal(value, 1) + "KB";
                break;
            case 2:
                value = size * 1.0 / (1024 * 1024);
                str = formatDecimal(value, 1) + "MB";
                break;
            case 3:
                value = size * 1.0 / (1024 * 1024 * 1024L);
                str = formatDecimal(value, 2) + "GB";
                break;
            // Index 4 and above all print in TB, so 1024 TB shows as 1024TB.
            default:
                value = size * 1.0 / (1024 * 1024 * (1024 * 1024L));
                str = formatDecimal(value, 2) + "TB";
                break;
        }

        return negative ? "-" + str : str;
    }


    private static String formatDecimal(double size, int precision) {
        // Truncates to the given places, so 1.07 becomes 1.0, and the all-# pattern drops trailing
        // zeros; 1100 bytes therefore prints as 1KB.
        BigDecimal b = new BigDecimal(size);
        try{
            if (precision <= 0) {
                size = b.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
            } else {
                size = b.setScale(precision, BigDecimal.ROUND_DOWN).floatValue();
            }
        }catch(ArithmeticException e){
            Logger.d("Unit.getFloatValue", e.getMessage());
        }

        String zeros = "";
        if (precision <= 0) {
            zeros = "#";
        } else {
            for (int i = 0; i < precision; ++i) {
                zeros += "#";
            }
        }

        DecimalFormat df = new DecimalFormat("###." + zeros);
        return df.format(size);
    }
}
