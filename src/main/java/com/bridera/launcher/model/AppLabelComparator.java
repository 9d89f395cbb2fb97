/*
 * Orders a mixed list of widget providers and resolved activities for display. Each object's label
 * is loaded once, passed through BitmapCompressor.normalize and cached under that object. Widget
 * providers whose group differs from the default folder group are then moved after the rest.
 * Remaining ties are settled by a locale-aware Collator comparison of the normalized labels.
 */
package com.bridera.launcher.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bridera.launcher.helper.AppItemHelper;
import com.bridera.launcher.data.FolderDefaults;
import com.bridera.launcher.ui.widget.WidgetProviderInfo;
import com.bridera.launcher.util.BitmapCompressor;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

public class AppLabelComparator implements Comparator<Object> {
    private final Collator collator;
    private final AppItemHelper labelHelper;
	private final PackageManager packageManager;
	/**
	 * Keyed by the compared object itself, so each distinct item's label is built once for the
	 * life of this comparator instance and nothing here ever removes an entry.
	 */
	private final HashMap<Object, String> labelCache;
	private final FolderDefaults defaultGroup;

	public AppLabelComparator(Context context) {
		labelHelper = AppItemHelper.getInstance(context);
		packageManager = context.getPackageManager();
		labelCache = new HashMap<Object, String>();
		collator = Collator.getInstance();
		defaultGroup = FolderDefaults.getDefaults();
	}

	@Override
	public final int compare(Object p1, Object p2) {
		final String normalizedLabel1;
		if (labelCache.containsKey(p1)) {
			normalizedLabel1 = labelCache.get(p1);
		} else {
			// Any object that is not a WidgetProviderInfo is cast to ResolveInfo, so other types
			// fail with ClassCastException.
			if (p1 instanceof WidgetProviderInfo) {
				normalizedLabel1 = BitmapCompressor
						.normalize(labelHelper.getLabel((WidgetProviderInfo) p1));
			} else {
				normalizedLabel1 = BitmapCompressor
						.normalize(((ResolveInfo) p1).loadLabel(packageManager));
			}
			labelCache.put(p1, normalizedLabel1);
		}
		final String normalizedLabel2;
		if (labelCache.containsKey(p2)) {
			normalizedLabel2 = labelCache.get(p2);
		} else {
			if (p2 instanceof WidgetProviderInfo) {
				normalizedLabel2 = BitmapCompressor
						.normalize(labelHelper.getLabel((WidgetProviderInfo) p2));
			} else {
				normalizedLabel2 = BitmapCompressor
						.normalize(((ResolveInfo) p2).loadLabel(packageManager));
			}
			labelCache.put(p2, normalizedLabel2);
		}
		// ResolveInfo items keep false here, so they rank alongside default-group widgets.
		// Example: a widget outside the default group compared with an app returns 1 whatever the
		// labels are.
		boolean p1NotDefault = false;
		if(p1 instanceof WidgetProviderInfo){
			WidgetProviderInfo info = (WidgetProviderInfo) p1;
			p1NotDefault = !defaultGroup.equals(labelHelper.getGroup(info));
		}
		boolean p2NotDefault = false;
		if(p2 instanceof  WidgetProviderInfo){
			WidgetProviderInfo info = (WidgetProviderInfo)p2;
			p2NotDefault = !defaultGroup.equals(labelHelper.getGroup(info));
		}
		// Items outside the default group sort after those in it
		if(p1NotDefault && !p2NotDefault){
			return 1;
		} else if(!p1NotDefault && p2NotDefault){
			return -1;
		}
		// Reached only when both items are on the same side of the default-group split.
		return collator.compare(normalizedLabel1, normalizedLabel2);
	}
}
