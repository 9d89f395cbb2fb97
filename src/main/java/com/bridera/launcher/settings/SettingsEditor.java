/*
 * Writes int and boolean values into the private "CustomSettings" preferences file through one
 * editor made in the constructor, saving after each put.
 */
package com.bridera.launcher.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsEditor {

	private Context context;

	private SharedPreferences prefs;

	private SharedPreferences.Editor editor;

	private static SettingsKeys keys;


	public SettingsEditor(Context context){
		this.context = context;
		prefs = this.context.getSharedPreferences("CustomSettings", Context.MODE_PRIVATE);
		editor = prefs.edit();
		keys = SettingsKeys.getInstance();
	}

	public void putInt(String key,int value){
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread, so the value is stored when the
		// method returns.
		editor.commit();
	}

	public void putBoolean(String key,boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
}
