package com.bridera.launcher.model;

/**
 * Item behind the "add more apps" bubble at the end of the freeze edit list; it stands for no app.
 */
public class AddMoreInfo extends ItemInfo {
}
