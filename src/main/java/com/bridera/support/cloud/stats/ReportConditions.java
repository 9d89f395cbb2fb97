/*
 * Decides, from values in CloudCoreDao, when DataReporter registers the channel and uploads usage
 * and switch data; each check reads the store fresh on every call.
 */
package com.bridera.support.cloud.stats;

import com.bridera.support.cloud.CloudCoreDao;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.DateUtil;

import java.util.Date;

public class ReportConditions {

    public static boolean shouldReportUsage() {
        CloudCoreDao coreDao = PrefsRegistry.getInstance(CloudCoreDao.class);

        long lastReport = coreDao.getLong("REPORT_USAGE_INFO_TIME", 0);

        // 10800000 ms is three hours; with no stored upload time the default 0 makes the gap
        // large, so usage is due.
        return isFirstStart()
                || System.currentTimeMillis() - lastReport > 10800000L;
    }

    public static boolean shouldReportSwitch() {
        CloudCoreDao coreDao = PrefsRegistry.getInstance(CloudCoreDao.class);
        long lastReport = coreDao.getLong("REPORT_USAGE_INFO_TIME", 0);
        boolean hasChanged = coreDao.getBoolean("HAS_SWITCH_DATA_CHANGED", false);
        // A pending change flag or a last upload on another calendar day makes switches due.
        return hasChanged || !DateUtil.isSameDay(new Date(), new Date(lastReport));
    }

    public static boolean isFirstStart() {
        CloudCoreDao coreDao = PrefsRegistry.getInstance(CloudCoreDao.class);
        long firstStartTime = coreDao.getLong("FIRST_START_TIME", 0);
        return DateUtil.isSameDay(new Date(), new Date(firstStartTime));
    }

    public static boolean needReportChannel() {
        return !(PrefsRegistry.getInstance(CloudCoreDao.class)
                .getBoolean("HAS_REPORT_CHENNEL", false));
    }

}
