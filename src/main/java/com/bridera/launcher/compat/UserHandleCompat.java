package com.bridera.launcher.compat;

/**
 * A user profile. The launcher serves only the profile it runs in.
 */
public class UserHandleCompat {

    private static final UserHandleCompat sMyUser = new UserHandleCompat();

    private UserHandleCompat() {
    }

    public static UserHandleCompat myUserHandle() {
        return sMyUser;
    }
}
