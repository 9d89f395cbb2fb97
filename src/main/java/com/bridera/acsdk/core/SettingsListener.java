/*
 * Callback with a single no-argument notice that settings have changed.
 */
package com.bridera.acsdk.core;

public interface SettingsListener {
	public void onSettingsChanged();
}
