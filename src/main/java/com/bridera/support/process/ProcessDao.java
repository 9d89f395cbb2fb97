/*
 * Preference store whose getPrefsName gives the storage name for process data.
 */
package com.bridera.support.process;

import com.bridera.support.locator.PrefsStore;

public class ProcessDao extends PrefsStore {
    @Override
    public String getPrefsName() {
        return "processDao";
    }
}
