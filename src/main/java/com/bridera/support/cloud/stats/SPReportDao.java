package com.bridera.support.cloud.stats;

import com.bridera.support.locator.PrefsStore;

/**
 * Store for the last-report timestamps used by shouldReportByInterval.
 */
public class SPReportDao extends PrefsStore {

    @Override
    public String getPrefsName() {
        return "SPReportDao";
    }

}
