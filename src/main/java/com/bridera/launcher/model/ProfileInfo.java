package com.bridera.launcher.model;

/**
 * The desktop grid: how many columns and rows of cells each page has.
 */
public class ProfileInfo {
    public int numColumns;
    public int rowCount;
}
