package com.bridera.support.permission.grant;

import com.bridera.support.shell.ShellExecutor;

/**
 * Gives a package usage access (the GET_USAGE_STATS app op) through a root shell.
 */
public class UsageStatsGranter {

    public static void grant(String packageName) {
        ShellExecutor.execute(-1, "appops set " + packageName + " GET_USAGE_STATS allow");
    }
}
