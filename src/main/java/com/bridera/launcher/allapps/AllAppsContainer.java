package com.bridera.launcher.allapps;

/**
 * The all-apps view as the launcher callbacks hand it out (LauncherCallbacks.getAllAppsContainer).
 */
public interface AllAppsContainer {
}
