package com.bridera.support.util;

import android.os.Build;

/**
 * What the phone's system is.
 */
public class RomUtil {

    private static final String[] CUSTOM_ROM_MAKERS = {"xiaomi", "huawei", "honor", "meizu", "oppo", "vivo"};

    /**
     * A maker's own system rather than a plain Android one: its settings app lets the default
     * home be chosen on a page of its own.
     */
    public static boolean isCustomRom() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String custom : CUSTOM_ROM_MAKERS) {
            if (maker.equals(custom)) {
                return true;
            }
        }
        return false;
    }
}
