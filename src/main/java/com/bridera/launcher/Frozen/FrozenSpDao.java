/*
 * Names the preference store that FrozenManager writes its just-frozen data to.
 */
package com.bridera.launcher.Frozen;

import com.bridera.support.locator.PrefsStore;

public class FrozenSpDao extends PrefsStore {
    @Override
    public String getPrefsName() {
        return "FrozenSpDao";
    }
}
