/*
 * Holds an app's icon, title and summary for display; setTitle converts any CharSequence to a
 * String and ignores null, so a null argument keeps the previous title.
 */
package com.bridera.launcher.Frozen;

import android.graphics.drawable.Drawable;

public class AppDisplayInfo {
    private Drawable icon;
    private String title;
    private String summary;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        if (title != null) {
            this.title = title.toString();
        }
    }

    public String getSummary() {
        return summary;
    }

}
