/*
 * Supplies a card of recently used apps. When the card asks for contacts, it refills the given
 * list with installed apps whose components are among the most recent ones, capped at twice the
 * grid's column count, and it binds each bubble to its AppInfo. Launcher model changes are
 * forwarded as message 1 to the supplied handler, with any pending message 1 dropped first so a
 * burst collapses into one. The change listener is registered only while the card's view is
 * attached.
 */
package com.bridera.launcher.leftscreen;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.bridera.launcher.allapps.AppListLoader;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.support.process.RunningProcessManager;

import java.util.ArrayList;
import java.util.List;

public class WidgetListProvider implements CommonCustomWidgetView.ContactsListener, View.OnAttachStateChangeListener {
    private Context context;
    private Handler handler;
    private int cellCount;
    private LauncherCore.OnChangeListener changeListener;


    public WidgetListProvider(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
		// Sets the lookup limit; with 4 columns, 8 recent components are requested.
		cellCount = ((Launcher)context).getDeviceProfile().profileInfo.numColumns;
        changeListener = new LauncherCore.OnChangeListener() {
            @Override
            public void onChanged() {
                // Removing first keeps at most one refresh queued however many changes arrive.
                WidgetListProvider.this.handler.removeMessages(1);
                WidgetListProvider.this.handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * The card's view tells its attach and detach, so the launcher holds the listener (and with
     * it this provider and its card) only while the card is on screen.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        LauncherCore.getInstance().addListener(changeListener);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        LauncherCore.getInstance().removeListener(changeListener);
    }


    @Override
    public void onContactsLoaded(List<ItemInfo> results) {
        loadWidgets(results);
    }

    @Override
    public void onBubbleBound(CompoundBubbleView bubble, ItemInfo app) {
        AppInfo info = (AppInfo) app;
        bubble.bindItemInfo(info);
        bubble.setTag(info);
    }


	/**
	 * 历史使用的app
	 *
	 * @param results
	 */
	private void loadWidgets(List<ItemInfo> results) {
		// The caller's list is cleared and refilled in place, so results reach the caller through
		// the same object.
		final List<ItemInfo> widgets = results;
		widgets.clear();

		AppListLoader appListLoader = new AppListLoader(context, null);
		final List<AppInfo> apps = new ArrayList<AppInfo>();
		apps.addAll(appListLoader.getAllApps());

		List<ComponentName> recentWidgets = RunningProcessManager.getInstance()
				.getRecentComponents(cellCount * 2, false);
		if (recentWidgets != null && recentWidgets.size() > 0) {
			if (apps.size() > 0) {
				// Output follows recent-component order, and recent components with no loaded app
				// are skipped.
				for (ComponentName componentName : recentWidgets) {
					for (AppInfo loadedInfo : apps) {
						ComponentName loadedComponentName = null;
						if (loadedInfo != null) {
							loadedComponentName = loadedInfo.componentName;
						}
						if (loadedComponentName != null
								&& loadedComponentName.equals(componentName)) {
							if (!containsItem(widgets, loadedInfo)) {
								widgets.add(loadedInfo);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Compares by identity, so only the same AppInfo object counts as already present.
	 */
	private boolean containsItem(final List<ItemInfo> list, final AppInfo item) {
		boolean isIn = false;

		for (ItemInfo info : list) {
			if (info == item) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}
}
