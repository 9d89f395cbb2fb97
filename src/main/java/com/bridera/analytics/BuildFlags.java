package com.bridera.analytics;

/**
 * Build-time switches.
 */
public interface BuildFlags {

    /**
     * Debug-only hooks (FreezeActivity's TestLifecycleHelper calls); off in this build.
     */
    boolean DEBUG = false;
}
