/*
 * Plain holder for one frozen-table row, without its _id column.
 */
package com.bridera.launcher.Frozen;

public class FrozenAppInfo {
    public String title;
    public String packageName;
    public String launchClassName;
    public long frozenTime;
    public int state;
}
