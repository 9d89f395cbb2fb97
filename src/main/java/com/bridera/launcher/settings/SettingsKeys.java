/*
 * Holds the preference key strings for row and column counts, icon size and scale, title font and
 * shadow, and paddings, behind a lazily created single instance. The instance carries no state of
 * its own; the keys are static fields read through the class itself.
 */
package com.bridera.launcher.settings;

public class SettingsKeys {
	
	private static SettingsKeys instance = null;
	
	public static String numberOfRowsKey = "number_of_rows";
	public static String numberOfColumnsKey = "number_of_columns";
	public static String iconSizeDpKey = "icon_size_dp";
	public static String iconSizePxKey = "icon_size_px";
	public static String iconScaleKey = "icon_scale";
	
	public static String showIconTitleKey = "show_icon_title";
	public static String fontTypeKey = "font_type";
	public static String fontSizeKey = "font_size";
	public static String fontColorKey = "font_color";
	public static String fontShadowKey = "font_shadow";
	public static String titleTextSingleLineKey = "title_text_single_line";
	
	public static String paddingIconTextKey = "padding_icon_text";
	public static String paddingLeftRightKey = "padding_left_right";
	public static String paddingTopRightKey = "padding_top_right";
	
	
	
	private SettingsKeys() {

	}
	
	public static SettingsKeys getInstance(){
		// Created on the first call; later calls return the same object.
		if(instance == null){
			instance = new SettingsKeys();
		}
		return instance;
	}
	

}
