/*
 * Keeps one instance per PrefsStore class in a static map, built on the first request. The method
 * is synchronized, so concurrent first calls build only one.
 */
package com.bridera.support.locator;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per PrefsStore class, built on first request through its no-arg
 * constructor.
 */
public class PrefsRegistry {

    private static final Map<Class<?>, PrefsStore> sStores = new HashMap<Class<?>, PrefsStore>();

    public static synchronized <T extends PrefsStore> T getInstance(Class<T> clazz) {
        PrefsStore store = sStores.get(clazz);
        if (store == null) {
            try {
                // Any failure becomes IllegalArgumentException and nothing is stored, so a later
                // call tries again.
                store = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
            }
            sStores.put(clazz, store);
        }
        return clazz.cast(store);
    }
}
