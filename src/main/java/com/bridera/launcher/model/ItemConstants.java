package com.bridera.launcher.model;

/**
 * Keys of the built-in entries (itemType 100), as the store's buildItem column holds them.
 */
public class ItemConstants {
    /**
     * The freeze icon, which opens the frozen apps.
     */
    public static final String FROZEN_KEY = "frozen_apps";
}
