/*
 * Seeds the launcher's item table on first run with app shortcuts, a default folder and default
 * widgets, working on a background thread. importDefaults loads the shortcut cache, then
 * importAppShortcuts reads existing rows through queryShortcuts, picks packages from usage stats
 * or a locale-based list, gives each the first vacant 1x1 cell through placeInWorkspace, and
 * inserts the rows through the ContentResolver. arrangeDefaultFolders then adds the first
 * installed app of each package group, as a folder or a single shortcut. The occupied-cell list is
 * mutated by placeInWorkspace, so each placement sees the earlier ones. When all rows are written,
 * the first-import flag is cleared and the listener is called through the Handler.
 */
package com.bridera.launcher.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.leftscreen.CustomWidgetManager;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.main.LauncherSettings;
import com.bridera.launcher.model.ItemConstants;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.ItemKey;
import com.bridera.launcher.ui.component.LoadingPopup;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.locator.appdb.AppDbLoader;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.process.RunningProcessManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DefaultAppImporter {

	/**
	 * Groups of alternative packages for the same kind of app; findFirstAvailable takes the first
	 * one that is launchable and not already on the desktop, so each group contributes at most one
	 * shortcut.
	 */
	private static final String [][] defaultPackageGroups = {
		{
			"com.android.calendar"
		},
		{
			"com.sec.android.app.clockpackage",
			"com.lge.clock",
			"com.android.deskclock"
		},
		{
			"com.sec.android.app.popupcalculator",
			"com.android.calculator2"
		}
	};
	
	/**
	 * Multiplied by the profile's column count in getMaxItemCount to bound how many workspace
	 * items the import fills.
	 */
	public static int cellFactor = 3;
	
	private static DefaultAppImporter instance;
	
	/**
	 * Built lazily on first call and then reused.
	 */
	public static DefaultAppImporter getInstance(){
		if(instance == null){
			instance = new DefaultAppImporter();
		}
		return instance;
	}
	
	/**
	 * Defaults to true when the key has never been written; importDefaults sets it to false only
	 * after both shortcuts and widgets are inserted, so an exception before that leaves it true.
	 */
	public boolean isFirstImport(){
		return preferences.getBoolean("KEY_FIRST_IMPORT", true);
	} 
	
	private LoadingPopup importDialog;
	private DefaultAppImporter(){}
	
	/**
	 * Replaces any earlier popup reference; pauseDialog, dismissDialog and isDialogShowing act on
	 * whichever popup was shown last.
	 */
	public void showDialog(Context ctx, View root){
		importDialog = new LoadingPopup(ctx);
		importDialog.showAtLocation(root, Gravity.CENTER, 0, 0);
        importDialog.show();
	}
	/**
	 * All database work runs on a new thread; the listener may be null, in which case nothing is
	 * notified.
	 */
	public void importDefaults(final ImportListener listener){
		new Thread(){
			@Override
			public void run(){
				DeviceStateMonitor.checkState();
				long time = System.currentTimeMillis();
				shortcutCache.load();
				
				importAppShortcuts();
				saveWidgets();

				preferences.putBoolean("KEY_FIRST_IMPORT", false);

				final long delay;
				long elapsed = System.currentTimeMillis() - time;
				// Keeps the popup up for at least two seconds: elapsed 500 ms gives a delay of
				// 1500 ms, while elapsed 3000 ms gives only 100 ms.
				if(elapsed < 2000 ){
					delay = 2000 - elapsed;
				}else{
					delay = 100;
				}
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(listener != null){
							listener.onFinished();
						}						
					}
				}, delay);
			};
		}.start();
	}
	
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs
	 * this instance, and onFinished runs on that thread.
	 */
	private Handler handler = new Handler(){};
	public void pauseDialog(){
		if(importDialog != null && importDialog.isShowing()){
			importDialog.fadeOutAndReload();
		}
	}
	
	public void dismissDialog(){
		if(importDialog != null && importDialog.isShowing()){
			importDialog.dismiss();
		}
		importDialog = null;
	}
	
	public boolean isDialogShowing(){
		return importDialog != null && importDialog.isShowing();
	}
	
    /**
     * Each default widget entry becomes one row with a freshly generated id; the key supplies
     * position, span and provider, and the map value is stored as the appWidgetId.
     */
    private void saveWidgets(){
    	Map<ItemKey, Integer> itemsMap = CustomWidgetManager.getInstance().getDefaultWidgetItems();
    	ContentResolver cr = LauncherApplication.getContext().getContentResolver();
    	for(Map.Entry<ItemKey, Integer> entry : itemsMap.entrySet()){
    		ContentValues values = new ContentValues();
    		values.put("_id", LauncherCore.getItemIdProvider().generateNewItemId());
    		values.put("container", entry.getKey().container);
            values.put("itemType", entry.getKey().itemType);
            values.put("cellX", entry.getKey().cellX);
            values.put("cellY", entry.getKey().cellY);
            values.put("screen", entry.getKey().screenId);
            values.put("spanX", entry.getKey().spanX);
            values.put("spanY", entry.getKey().spanY);
            values.put("appWidgetProvider", entry.getKey().providerName.flattenToString());
            values.put("appWidgetId", entry.getValue());
        	cr.insert(LauncherSettings.Items.CONTENT_URI, values);
    	}
    }
	
	/**
	 * cells holds only items in container -100 and is the list used for finding free cells, while
	 * workspace holds every row and is used for duplicate checks. With 4 columns the maximum is
	 * 11, so 11 existing cells skip straight to folder arrangement.
	 */
	private void importAppShortcuts(){
		ArrayList<ItemInfo> cells = queryShortcuts(false);
		ArrayList<ItemInfo> workspace = queryShortcuts(true);
		
		if(cells.size() == getMaxItemCount()){
			arrangeDefaultFolders(cells, workspace);
		} else {
			List<ComponentName> list = RunningProcessManager.getInstance().getUsageStatsComponents(100, true);
			List<String> usedApps;
			// Falls back to the locale list when usage stats give nothing; that list may itself be
			// empty.
			if(list == null || list.size() <= 0){
				usedApps = loadDefaultAppNames();
			}else{
				usedApps = new ArrayList<String>();
				for(ComponentName componentName:list){
					usedApps.add(componentName.getPackageName());
				}
			}
			ContentResolver cr = LauncherApplication.getContext().getContentResolver();
			for(String packageName:usedApps){
				// cells grows by one on each placeInWorkspace call, so this stops once the
				// workspace reaches the maximum.
				if(cells.size() >= getMaxItemCount()){
					break;
				}
				
				ShortcutInfo shortcut = createAppShortcut(workspace, packageName);
				if(shortcut != null){
					shortcut = placeInWorkspace(shortcut, cells);
					cr.insert(LauncherSettings.Items.CONTENT_URI, shortcut.toContentValues());
				}
				// Re-reads all rows so the duplicate check in createAppShortcut sees the row just
				// inserted, which stops a package listed twice from producing two shortcuts.
				workspace = queryShortcuts(true);
			}
			arrangeDefaultFolders(cells, workspace);
		}
		
		if(LauncherApplication.isFrozenOpen()){
			insertDefaultShortcut();
		}
    }
	
	/**
	 * Adds a FREEZE_SHORTCUT_TYPE call item on screen 1, placed in the first cell that is vacant
	 * among all rows in every container, not only workspace rows.
	 */
	private void insertDefaultShortcut(){
		ContentResolver cr = LauncherApplication.getContext().getContentResolver();
		ShortcutInfo shortcut = new ShortcutInfo();
		shortcut.itemType = ItemConstants.FREEZE_SHORTCUT_TYPE;
		shortcut.buildItem = ItemConstants.CALL_TARGET;
		shortcut.container = -100L;
		shortcut.screenId = 1;
		shortcut.intentUri = ItemConstants.buildIntent(ItemConstants.CALL_TARGET).toUri(0);
		shortcut.title = ItemConstants.getTitle(ItemConstants.CALL_TARGET);
		ArrayList<ItemInfo> workspace = queryShortcuts(true);
		ShortcutInfo shortcutInfo = placeInWorkspace(shortcut, workspace);
		cr.insert(LauncherSettings.Items.CONTENT_URI, shortcutInfo.toContentValues());
	}
	
	private PackageManager packageManager = LauncherApplication.getContext().getPackageManager();
	/**
	 * Only the language codes en, zh, in and hi select an array; any other locale returns an empty
	 * list, so no usage-based shortcuts are added.
	 */
	private List<String> loadDefaultAppNames(){
		List<String> defaultApps = new ArrayList<String>();		
		String language = LauncherApplication.getContext().getResources().getConfiguration().locale.getLanguage();
		String[] commonApps = null;
		if (language.equals("en")) {
			commonApps = LauncherApplication.getContext().getResources().getStringArray(R.array.default_app_en);
		} else {
			if (language.equals("zh")) {
				commonApps = LauncherApplication.getContext().getResources().getStringArray(R.array.default_app_zh);
			}
		}
		
		if (language.equals("in")) {
			commonApps = LauncherApplication.getContext().getResources().getStringArray(R.array.default_app_in);
		} else {
			if (language.equals("hi")) {
				commonApps = LauncherApplication.getContext().getResources().getStringArray(R.array.default_app_hi);
			}
		}
		
		if(commonApps != null){
			defaultApps = Arrays.asList(commonApps);
		}
		return defaultApps;
	}
	
	/**
	 * Loaded at the start of each import run, before any items are read.
	 */
	private AppDbLoader shortcutCache = new AppDbLoader();
	/**
	 * With desktop false only rows whose container is -100 are returned; with true every row is
	 * returned. Only title, intent, position, span and container are copied, and the cursor is
	 * closed even if reading fails.
	 */
	private ArrayList<ItemInfo> queryShortcuts(boolean desktop){
		ArrayList<ItemInfo> shortcuts = new ArrayList<ItemInfo>();
		ContentResolver cr = LauncherApplication.getContext().getContentResolver(); 
		Cursor c = null;
		try{
			
			String selection = null;
			String [] selectionArgs = null;
			
			if(!desktop){
				selection = "container"+"=?";
				selectionArgs = new String[]{"-100"};
			}
			c = cr.query(LauncherSettings.Items.CONTENT_URI, null, selection, selectionArgs, null);
			while(c.moveToNext()){
				
				ItemInfo item = new ItemInfo();
				item.title = c.getString(c.getColumnIndex("title"));
				item.intentUri = c.getString(c.getColumnIndex("intent"));
				item.cellX = c.getInt(c.getColumnIndex("cellX"));
				item.cellY = c.getInt(c.getColumnIndex("cellY"));
				item.spanX = c.getInt(c.getColumnIndex("spanX"));
				item.spanY = c.getInt(c.getColumnIndex("spanY"));
				item.container = c.getInt(c.getColumnIndex("container"));
				shortcuts.add(item);
			}
			
		}finally{
			if(c != null){
				c.close();
			}
		}
		
		return shortcuts;
	}
	
	/**
	 * For example, if a calendar and a clock are installed but no calculator, two shortcuts go
	 * into a new folder at rank 0 and 1; one found app is placed directly on the workspace, and
	 * none adds nothing.
	 */
	public void arrangeDefaultFolders(ArrayList<ItemInfo> cellLayout, ArrayList<ItemInfo> desktop){
		List<ShortcutInfo> remainingItems = new ArrayList<ShortcutInfo>();
		
		for (String[] candidates: defaultPackageGroups) {
			ShortcutInfo shortcut = findFirstAvailable(candidates, desktop);
			if (shortcut != null) {
				remainingItems.add(shortcut);
			}
		}
		
		ContentResolver cr = LauncherApplication.getContext().getContentResolver();

		if (remainingItems.size() > 1) {
			// more than one app found: put them together into a new folder
			long folderId = LauncherCore.getItemIdProvider().generateNewItemId();
			for (int i = 0; i < remainingItems.size(); i++) {
				ShortcutInfo shortcut = remainingItems.get(i);
				shortcut.rank = i;
				shortcut.screenId = 0L;
				shortcut.cellX = i;
				shortcut.cellY = 3;
				shortcut.container = folderId;
				cr.insert(LauncherSettings.Items.CONTENT_URI, shortcut.toContentValues());
			}
				
			// itemType 2 marks the row as a folder; only the folder, not its children, takes a
			// workspace cell.
			ShortcutInfo folder = new ShortcutInfo();
			folder.id = folderId;
			folder.title = LauncherApplication.getContext().getResources().getString( 
					R.string.default_folder_name);
			folder.itemType = 2;

			ShortcutInfo fd = placeInWorkspace(folder, cellLayout);
			cr.insert(LauncherSettings.Items.CONTENT_URI, fd.toContentValues());

		} else if (remainingItems.size() == 1) {
			ShortcutInfo shortcut = remainingItems.get(0);
			ShortcutInfo sh = placeInWorkspace(shortcut, cellLayout);
			cr.insert(LauncherSettings.Items.CONTENT_URI, sh.toContentValues());
		}
	}
	
	/**
	 * Returns null when no package in the group yields a shortcut.
	 */
	private ShortcutInfo findFirstAvailable(String[] packageNames, ArrayList<ItemInfo> desktop) {
		ShortcutInfo sh = null;
		for (String packageName: packageNames) {
			sh = createAppShortcut(desktop, packageName);
			if (sh != null) break;
		}
		return sh;
	}
	
	/**
	 * Find appropriate position for {@code ShortcutInfo} in the workspace
	 * @param shortcut shortcut needs position
	 * @param desktop occupied items in the workspace
	 */
	public ShortcutInfo placeInWorkspace(ShortcutInfo shortcut, ArrayList<ItemInfo> desktop) {
		// findVacantCell writes the chosen column and row into pos for a 1x1 span; a dummy 1x1
		// item is then appended to the caller's list so the next call picks a different cell.
		int[] pos = new int[]{ 0, 0 };
		LauncherModel.findVacantCell(desktop, pos, 1, 1);
		shortcut.cellX = pos[0];
		shortcut.cellY = pos[1];
		ItemInfo info = new ItemInfo();
		info.cellX = shortcut.cellX;
		info.cellY = shortcut.cellY;
		info.spanX = 1;
		info.spanY = 1;
		info.container = -100;
		desktop.add(info);
		return shortcut;
	}

	/**
	 * Create an app shortcut for given package if possible; returns null if the
	 * package has no launcher activity or the list already holds its intent.
	 */
	private ShortcutInfo createAppShortcut(List<ItemInfo> list, String packageName) {
		
		PackageInfo packageInfo = null;
		try {
			// A missing package leaves packageInfo null, and the method returns null.
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setPackage(packageInfo.packageName);
			List<ResolveInfo> result = packageManager.queryIntentActivities(mainIntent, 0);
			if (result == null || result.size() == 0) {
				return null;
			}
			// Only the first resolved launcher activity is used, for its label; the intent itself
			// comes from getLaunchIntentForPackage.
			ResolveInfo info = result.iterator().next();
			if (info != null) {
				Intent intent = packageManager.getLaunchIntentForPackage(info.activityInfo.packageName);
				// Flags are set before comparing so the URI matches stored intents that carry the
				// same flags.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				String title = info.activityInfo.loadLabel(packageManager).toString();
				if (!containsIntent(intent, list)) {
					return createShortcut(intent, title);
				}
			}
		}
		return null;
	}
	
	/**
	 * Whether an item in the given list has the same intent as the given one,
	 * with or without the package set.
	 */
	private boolean containsIntent(Intent intentOfResolve, List<ItemInfo> desktop) {
		if (intentOfResolve != null) {
			String uriOfResolveInfo;
			String uriWithSameFlag;
			// Builds the URI both with and without the package set, since stored rows may have
			// either form; without a component both strings are the same.
			if (intentOfResolve.getComponent() != null) {
				String pkgName = intentOfResolve.getComponent().getPackageName();
				if (intentOfResolve.getPackage() != null) {
					uriOfResolveInfo = intentOfResolve.toUri(0);
					uriWithSameFlag = new Intent(intentOfResolve).setPackage(null).toUri(0);
				} else {
					uriOfResolveInfo = new Intent(intentOfResolve).setPackage(pkgName).toUri(0);
					uriWithSameFlag = intentOfResolve.toUri(0);
				}
			} else {
				uriOfResolveInfo = intentOfResolve.toUri(0);
				uriWithSameFlag = intentOfResolve.toUri(0);
			}

			for (ItemInfo itemInDesktop : desktop) {
				String uriOfItem = itemInDesktop.intentUri;
				if (uriOfResolveInfo.equals(uriOfItem) || uriWithSameFlag.equals(uriOfItem)) {
					return true;
				}
			}
		}
		return false;
	}

	public interface ImportListener{
		void onFinished();
	}
	
	/**
	 * Defaults place a new item on the workspace container -100, screen 1, as type 0 with no id
	 * yet.
	 */
	public static class ShortcutInfo {
		public String title;
		public String intentUri;
		public int rank;
		public int cellX;
		public int cellY;
		public String buildItem;
		public long container = -100L;
		public int itemType = 0;
		public long id = -1;
		public long screenId = 1;

		public ShortcutInfo() {
		}

		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			// An id is generated only on the first call and kept, so converting the same item
			// twice yields the same _id; spans are always written as 1.
			if (id < 0) {
				id = LauncherCore.getItemIdProvider().generateNewItemId();
			}

			values.put("_id", id);
			values.put("container", container);
			values.put("title", title);
			values.put("itemType", itemType);
			values.put("intent", intentUri);
			values.put("cellX", cellX);
			values.put("cellY", cellY);
			values.put("screen", screenId);
			values.put("spanX", 1);
			values.put("spanY", 1);
			values.put("rank", rank);
			values.put("buildItem", buildItem);

			return values;
		}
	}
	
	/**
	 * All other fields keep the ShortcutInfo defaults, so the position must still be set, for
	 * example through placeInWorkspace.
	 */
	public ShortcutInfo createShortcut(Intent intent, String title) {
		ShortcutInfo shortcut = new ShortcutInfo();
		shortcut.title = title;
		shortcut.intentUri = intent.toUri(0);
		return shortcut;
	}

	private LauncherCommonPrefs preferences = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
	/**
	 * With 4 columns and cellFactor 3 this gives 4 * 3 - 1 = 11.
	 */
	public int getMaxItemCount(){
		return LauncherCore.getInstance().getProfileInfo().numColumns * cellFactor - 1; // one for folder
	}
}
