/*
 * AppInfo copy extended with its frozen-table row, a list position and a visible flag that
 * defaults to true. The two-argument constructor leaves frozenInfo null.
 */
package com.bridera.launcher.Frozen;

import com.bridera.launcher.model.AppInfo;

public class FrozenListItem extends AppInfo {
    public FrozenAppInfo frozenInfo;
    public int position;
    public boolean visible = true;

    public FrozenListItem(AppInfo info, FrozenAppInfo frozenAppInfo, int position) {
        this(info, position);
        frozenInfo = frozenAppInfo;
    }

    public FrozenListItem(AppInfo info, int position) {
        super(info);
        this.position = position;
    }
}
