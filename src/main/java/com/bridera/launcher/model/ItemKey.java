package com.bridera.launcher.model;

import android.content.ComponentName;

/**
 * Where an item goes in the item store and what it is, e.g. a default widget of the first run.
 */
public class ItemKey {
    public ComponentName providerName;
    public int itemType;
    public int spanX;
    public int spanY;
    public int cellX;
    public int cellY;
    public long container;
    public long screenId;
}
