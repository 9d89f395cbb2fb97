package com.bridera.support.locator;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridera.launcher.base.LauncherApplication;
import com.bridera.support.app.AppContext;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the app's preference stores: each subclass is one private SharedPreferences file named
 * by getPrefsName(). Subclasses need a public no-arg constructor, as PrefsRegistry builds them.
 * Keys are handed to SharedPreferences unchanged.
 */
public abstract class PrefsStore {

    public abstract String getPrefsName();

    /**
     * Looked up on each use, from AppContext or, before that is set up, from LauncherApplication.
     */
    protected SharedPreferences getPrefs() {
        Context context = AppContext.getContext();
        if (context == null) {
            context = LauncherApplication.getContext();
        }
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * Returns a copy, so callers may change it and put it back; defValue when the key is absent.
     */
    public Set<String> getStringSet(String key, Set<String> defValue) {
        Set<String> set = getPrefs().getStringSet(key, null);
        return set == null ? defValue : new HashSet<String>(set);
    }

    /**
     * A null set removes the key.
     */
    public void putStringSet(String key, Set<String> value) {
        if (value == null) {
            getPrefs().edit().remove(key).apply();
        } else {
            getPrefs().edit().putStringSet(key, value).apply();
        }
    }

    public synchronized void addToStringSet(String key, String value) {
        Set<String> set = getStringSet(key, new HashSet<String>());
        if (set.add(value)) {
            putStringSet(key, set);
        }
    }

    public synchronized void removeFromStringSet(String key, String value) {
        Set<String> set = getStringSet(key, null);
        if (set != null && set.remove(value)) {
            putStringSet(key, set);
        }
    }

    /**
     * SharedPreferences keeps listeners weakly, so the caller must hold on to the listener.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
