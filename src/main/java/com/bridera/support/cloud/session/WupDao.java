/*
 * Supplies the preference file name used by the WUP session's stored values.
 */
package com.bridera.support.cloud.session;

import com.bridera.support.locator.PrefsStore;

public class WupDao extends PrefsStore {

    @Override
    public String getPrefsName() {
        return "wupDao";
    }
    
}
