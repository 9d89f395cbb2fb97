package com.bridera.launcher.config;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named package lists. List "D" holds the packages the automatic clean never kills.
 */
public class PackageListConfig {

    public static Map<String, List<String>> getPackageLists() {
        Map<String, List<String>> lists = new HashMap<String, List<String>>();
        lists.put("D", Arrays.asList(LauncherApplication.getContext()
                .getResources()
                .getStringArray(R.array.kill_white_list)));
        return lists;
    }
}
