package com.bridera.analytics;

import com.bridera.support.locator.PrefsStore;

/**
 * The launcher's common settings (freeze mode, first-start and update flags). Callers use the
 * key names as string literals, e.g. "KEY_FREEZE_MODE_ENBLED".
 */
public class LauncherCommonPrefs extends PrefsStore {

    @Override
    public String getPrefsName() {
        return "LauncherCommonPrefs";
    }
}
