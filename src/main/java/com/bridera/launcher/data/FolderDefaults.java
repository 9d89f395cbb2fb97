package com.bridera.launcher.data;

import com.bridera.launcher.compat.UserHandleCompat;

/**
 * The default profile: the user the launcher runs as. Items and packages are looked up in it.
 */
public class FolderDefaults {

    private static final FolderDefaults sDefaults = new FolderDefaults(UserHandleCompat.myUserHandle());

    public final UserHandleCompat user;

    private FolderDefaults(UserHandleCompat user) {
        this.user = user;
    }

    public static FolderDefaults getDefaults() {
        return sDefaults;
    }
}
