/*
 * Holds one contact shown in the recent-contacts card: its id, photo source and bitmap, label,
 * call count and lookup key.
 */
package com.bridera.launcher.leftscreen;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bridera.launcher.model.ItemInfo;

/**
 * 常用联系人信息
 */
public class RecentContactItem extends ItemInfo {

    public String contactId;

    public Uri photoUri;

    public Bitmap photo;

    public String label;

    public int callCount;

    public String lookupKey;
}
