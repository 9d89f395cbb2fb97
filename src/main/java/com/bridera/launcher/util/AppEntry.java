package com.bridera.launcher.util;

/**
 * An app as the launcher callbacks list it (LauncherCallbacks.getAppEntries, getSelectedEntries).
 */
public class AppEntry {
}
