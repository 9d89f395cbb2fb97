package com.bridera.support.util;

public class StringUtil {

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
