/*
 * Holds the table of statistic ids with their names, plus the fields of one parsed statistics
 * record. StatsManager walks the ids array when it collects actions, switches and multi-value
 * data, so only ids listed there are read back and uploaded. Each record carries a time in
 * milliseconds, a count, optional params text and an optional int value. idToName maps an id to
 * its name through the parallel names array.
 */
package com.bridera.support.cloud.stats;

public class StatEntry {
	/**
	 * The order is not sorted and does not matter for lookup, but an id's position here must match
	 * its name's position in names, since idToName returns names[i] for the i where ids[i]
	 * matches. A new statistic goes into both arrays at the same index, and listing it here is
	 * what makes StatsManager collect it.
	 */
	public static final int[] ids = new int[] { 398062, // FROZEN_EDIT_ADD_COUNT
			398061, // FROZEN_EDIT_ADD_OK
			398060, // FROZEN_EDIT_ADD_CANCEL
			398059, // FROZEN_EDIT_ADD
			398058, // FROZEN_EDIT_DELETE
			398057, // FROZEN_EDIT
			398056, // FROZEN_HELP
			398055, // FROZEN_CLOSE
			398053, // FROZEN_ENABLE
			398054, // FROZEN_OPEN
			398052, // SEARCH_ENTER_BROWSER
			398051, // SEARCH_ENTER_GP
			398050, // SEARCH_TAP_CONTACT
			398049, // SEARCH_LAUNCH_APP
			398048, // SEARCH_FROM_RIGHT
			398047, // SEARCH_FROM_LEFT
			398046, // SEARCH_FROM_MAIN
			398045, // LEFT_WIDGET_COUNT
			398044, // LEFT_ENTER
			398043, // RIGHT_LAUNCH_FROZEN_APP
			398041, // RIGHT_LAUNCH_APP
			398042, // MAINPAGE_LAUNCH_FROZEN_APP
			398031, // MAINPAGE_LAUNCH_APP
			398040, // RIGHT_MENU_UNFROZEN
			398039, // RIGHT_MENU_FROZEN
			398038, // RIGHT_MENU_APPINFO
			398037, // RIGHT_MENU_UNINSTALL
			398036, // RIGHT_MENU_SENDTO
			398035, // RIGHT_MENU_POPUP
			398034, // RIGHT_FROZEN
			398033, // MAINPAGE_FROZEN
			398032, // RIGHT_ENTER
			398030, // MAINPAGE_MENU_UNFROZEN
			398029, // MAINPAGE_MENU_FROZEN
			398075, // INFO_MAX_APPS_ONE_PAGE
			398027, // MAINPAGE_ADD_APPS_COUNT
			398026, // MAINPAGE_ADD_APPS_OK
			398025, // MAINPAGE_ADD_APPS_CANCEL
			398024, // MAINPAGE_ADD_APPS
			398023, // MAINPAGE_EDIT
			398022, // MAINPAGE_SETTING_ABOUT
			398021, // MAINPAGE_SETTING_DEFAULT_LAUNCHER
			398020, // MAINPAGE_SETTING_SYS_SETTING
			398019, // MAINPAGE_SETTING_FEEDBACK
			398018, // MAINPAGE_SETTING_WALLPAPER
			398017, // MAINPAGE_APP_MENU_POPUP
			398016, // MAINPAGE_SETTING
			398015, // MAINPAGE_DRAG_UNINSTALL
			398014, // MAINPAGE_DRAG_REMOVE
			398013, // MAINPAGE_MENU_APPINFO
			398012, // MAINPAGE_MENU_UNINSTALL
			398011, // MAINPAGE_MENU_REMOVE
			398010, // MAINPAGE_APPS_FOLDERS
			398004, // INFO_OTHER_LAUNCHERS
			398009, // INFO_APP_COUNT
			398008, // INTRO_END
			398007, // INFO_DEFAULT_LAUNCHER
			398006, // INFO_ROOT_AUTH
			398005, // INFO_ALIVE_REPORT
			398003, // INTRO_START
			398002, // INFO_IS_ROOT
			398074, // INTRO_FROZEN_TWICE_POPUP_FEEDBACK_CANCEL
			398073, // INTRO_FROZEN_TWICE_POPUP_FEEDBACK_OK
			398072, // INTRO_FROZEN_TWICE_POPUP_FEEDBACK
			398071, // INTRO_TWO_DAYS_POPUP_FEEDBACK_CANCEL
			398070, // INTRO_TWO_DAYS_POPUP_FEEDBACK_OK
			398069, // INTRO_TWO_DAYS_POPUP_FEEDBACK
			398068, // INTRO_SET_DEFAULT_POPUP_FEEDBACK_CANCEL
			398067, // INTRO_SET_DEFAULT_POPUP_FEEDBACK_OK
			398066, // INTRO_SET_DEFAULT_POPUP_FEEDBACK
			398065, // FROZEN_REQUEST_AUTH_SUCCESS
			398064, // FROZEN_REQUEST_AUTH
			398063, // FROZEN_DOWNLOAD_KR
			398104, // FROZEN_APP_COUNT
			398105, // FROZEN_APP_MORE
			398097, // FEEDBACK_THREESCR_POPUP2_EMAIL
			398095, // FEEDBACK_THREESCR_POPUP1_X
			398096, // FEEDBACK_THREESCR_POPUP2_X
			398093, // FEEDBACK_THREESCR_ADDSCR
			398094, // FEEDBACK_THREESCR_INDIFFERENT
			398092, // FEEDBACK_THREESCR_GOOD
			398091, // FEEDBACK_THREESCR_SHOW
			398106, // INFO_ACTIVE_USER
			398108, // FROZEN_FALSE
			398107, // FROZEN_SUCCESS
			398109, // MAIN_USE_OLD_USER
			
	};

	// 与 ids 按下标一一对应
	public static final String[] names = new String[] {
			"Frozen_Edit_Add_Count",
			"Frozen_Edit_Add_Ok",
			"Frozen_Edit_Add_Cancel",
			"Frozen_Edit_Add",
			"Frozen_Edit_Delete",
			"Frozen_Edit",
			"Frozen_Help",
			"Frozen_Close",
			"Frozen_Enable",
			"Frozen_Open",
			"Search_Enter_Browser",
			"Search_Enter_GP",
			"Search_Tap_Contact",
			"Search_Launch_App",
			"Search_From_Right",
			"Search_From_Left",
			"Search_From_Main",
			"Left_Widget_Count",
			"Left_Enter",
			"Right_Launch_Frozen_App",
			"Right_Launch_App",
			"Mainpage_Launch_Frozen_App",
			"Mainpage_Launch_App",
			"Right_Menu_Unfrozen",
			"Right_Menu_Frozen",
			"Right_Menu_Appinfo",
			"Right_Menu_Uninstall",
			"Right_Menu_Sendto",
			"Right_Menu_Popup",
			"Right_Frozen",
			"Mainpage_Frozen",
			"Right_Enter",
			"Mainpage_Menu_Unfrozen",
			"Mainpage_Menu_Frozen",
			"Info_Max_Apps_One_Page",
			"Mainpage_Add_Apps_Count",
			"Mainpage_Add_Apps_Ok",
			"Mainpage_Add_Apps_Cancel",
			"Mainpage_Add_Apps",
			"Mainpage_Edit",
			"Mainpage_Setting_About",
			"Mainpage_Setting_Default_Launcher",
			"Mainpage_Setting_Sys_Setting",
			"Mainpage_Setting_Feedback",
			"Mainpage_Setting_Wallpaper",
			"Mainpage_App_Menu_Popup",
			"Mainpage_Setting",
			"Mainpage_Drag_Uninstall",
			"Mainpage_Drag_Remove",
			"Mainpage_Menu_Appinfo",
			"Mainpage_Menu_Uninstall",
			"Mainpage_Menu_Remove",
			"Mainpage_Apps_Folders",
			"Info_Other_Launchers",
			"Info_App_Count",
			"Intro_End",
			"Info_Default_Launcher",
			"Info_Root_Auth",
			"Info_Alive_Report",
			"Intro_Start",
			"Info_Is_Root",
			"Intro_Frozen_Twice_Popup_Feedback_Cancel",
			"Intro_Frozen_Twice_Popup_Feedback_Ok",
			"Intro_Frozen_Twice_Popup_Feedback",
			"Intro_Two_Days_Popup_Feedback_Cancel",
			"Intro_Two_Days_Popup_Feedback_Ok",
			"Intro_Two_Days_Popup_Feedback",
			"Intro_Set_Default_Popup_Feedback_Cancel",
			"Intro_Set_Default_Popup_Feedback_Ok",
			"Intro_Set_Default_Popup_Feedback",
			"Frozen_Request_Auth_Success",
			"Frozen_Request_Auth",
			"Frozen_Download_Kr",
			"Frozen_App_Count",
			"Frozen_App_More",
			"Feedback_ThreeScr_Popup2_Email",
			"Feedback_ThreeScr_Popup1_X",
			"Feedback_ThreeScr_Popup2_X",
			"Feedback_ThreeScr_AddScr",
			"Feedback_ThreeScr_Indifferent",
			"Feedback_ThreeScr_Good",
			"Feedback_ThreeScr_Show",
			"Info_Active_User",
			"Frozen_False",
			"Frozen_Success",
			"Main_Use_Old_User",
	};

	/**
	 * parseEntries sets this from the id behind the preference key, not from the stored text.
	 */
	public int id;
	/**
	 * Sent as the single entry of ivalues, and written into the stored record, only when non-zero.
	 */
	public int value;
	/**
	 * Held decoded; serialize stores it URI-encoded after a comma, and recordAction replaces it
	 * with the newest params.
	 */
	public String params;
	/**
	 * Milliseconds since the epoch; toSUIList divides by 1000 for the upload, so 5000 becomes 5.
	 */
	public long time;
	/**
	 * Records with count 0 or below, including any whose count failed to parse, are dropped by
	 * toSUIList.
	 */
	public int count;

	/**
	 * Linear scan over ids that returns the matching entry of names, or the id as a decimal string
	 * when it is not listed; for example idToName(123) gives "123". If names were shorter than
	 * ids, the caught exception and the break also fall back to the decimal string.
	 */
	public static String idToName(int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				try {
					return names[i];
				} catch (Exception e) {
				}
				break;
			}
		}
		return String.valueOf(id);
	}
}
