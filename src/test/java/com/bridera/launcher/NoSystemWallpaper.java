package com.bridera.launcher;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric 4.18.1's ShadowWallpaperManager, which loads SDK 36 types and so fails on
 * SDK 35: a phone with no system wallpaper set and no live wallpaper.
 */
@Implements(WallpaperManager.class)
public class NoSystemWallpaper {
    @Implementation
    protected Drawable getDrawable() {
        return null;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
