/*
 * Holds static configuration arrays and a string map, and checks a key against the whitelist array
 * by exact, case-sensitive string match.
 */
package com.bridera.support.cloud.config;

import java.util.HashMap;
import java.util.Map;

public final class Rules {

	public static final String[] whitelist = new String[]{};  // 白名单配置

    public static final int[] intList = new int[]{};  // 整型配置

    public static final long[] longList = new long[]{}; // 长整型配置

    // 字符串配置
	public static Map<String, String> valueMap = new HashMap<String, String>();

	// 检查key是否属于白名单
    public static boolean isWhitelisted(String key) {
        // Null and empty keys are rejected before the scan; because whitelist is a final
        // zero-length array, the loop has nothing to match and every key returns false.
        if (key == null || key.length() == 0) {
            return false;
        }
        for (String i : whitelist) {
            if (key.equals(i)) return true;
        }
        return false;
    }
}
