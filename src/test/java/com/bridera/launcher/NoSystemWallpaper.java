package com.bridera.launcher;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric 4.18.1's ShadowWallpaperManager, which loads SDK 36 types and so fails on
 * SDK 35: a phone with no system wallpaper set and no live wallpaper, that keeps the wallpaper size
 * the launcher suggests.
 */
@Implements(WallpaperManager.class)
public class NoSystemWallpaper {
    private int desiredWidth;
    private int desiredHeight;

    @Implementation
    protected Drawable getDrawable() {
        return null;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return desiredWidth;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return desiredHeight;
    }
}
