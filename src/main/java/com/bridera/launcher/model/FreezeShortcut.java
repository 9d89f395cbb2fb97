package com.bridera.launcher.model;

/**
 * The desktop's freeze icon (ItemConstants.createShortcut): a built-in item that opens the freeze
 * page; its row in the item store has buildItem ItemConstants.FROZEN_KEY.
 */
public class FreezeShortcut extends ShortcutInfo {

    public FreezeShortcut() {
        itemType = ItemConstants.FREEZE_SHORTCUT_TYPE;
    }
}
