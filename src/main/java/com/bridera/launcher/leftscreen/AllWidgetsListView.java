/*
 * Lists the widget providers the launcher model reports so the user can pick one for the left
 * screen. On each attach, a background thread reloads the providers, builds labeled WidgetItem
 * rows with one row per distinct label, orders them, and messages the main-thread handler, which
 * hands the rows to the adapter. Tapping a row finds the provider again in the loaded list and
 * adds it through CustomWidgetManager. Tapping the header replaces the alert content with the
 * widget-edit screen.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridera.launcher.R;
import com.bridera.launcher.base.annotations.KeepClass;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.model.IconCache;
import com.bridera.launcher.model.LauncherWidget;
import com.bridera.launcher.ui.component.InnerContentView;
import com.bridera.launcher.ui.widget.WidgetProviderInfo;
import com.bridera.launcher.util.BitmapCompressor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@KeepClass
public class AllWidgetsListView extends LinearLayout implements InnerContentView.OnAttachListener {
    private static final int REFRESH_ALL_LIST = 1;
    /**
     * The loader thread fills these rows under this view's lock, and refreshView passes them to
     * the adapter's setItems.
     */
    private ArrayList<WidgetItem> mWItemList = new ArrayList<>();
    /**
     * Raw provider list from the last load, which addWidgettoLeftScreen searches; until the first
     * load finishes it is empty, so a tap adds nothing.
     */
    private List<WidgetProviderInfo> mAllWidgetInfoList = new ArrayList<>();
    private final IconCache mIconCache;
    private Launcher mLauncher;
    private PackageManager mPM;
    private View mAllWidgetView;
    private WidgetEditAdapter myAdapter;
    /**
     * Bound to the main looper so refreshView, and with it the adapter update, runs on the UI
     * thread even though the worker thread sends the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_ALL_LIST:
                    refreshView();
                    break;
            }
        }

    };

    public AllWidgetsListView(Context context) {
        super(context);
        mLauncher = (Launcher) context;
        mIconCache = LauncherCore.getInstance().getIconCache();
        mPM = mLauncher.getPackageManager();
        init();
    }

    private void init() {
        mAllWidgetView = mLauncher.getInflater().inflate(R.layout.widget_add_list_view, null);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.addView(mAllWidgetView, ll);
        LinearLayout title = (LinearLayout) mAllWidgetView.findViewById(R.id.add_head_inner);
        title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mLauncher.clearAlertContent(false);
                mLauncher.fillAlertContent(Launcher.AlertContentType.WIDGET_EDIT, false);
            }
        });
        ListView widgetLv = (ListView) mAllWidgetView.findViewById(R.id.widgets_listview);
        boolean isFullScreen = true;
        myAdapter = new WidgetEditAdapter(mLauncher, isFullScreen, new WidgetEditAdapter.OnWidgetClickListener() {
            @Override
            public void onItemClick(Object itemViewModel) {
                WidgetProviderInfo providerInfo = (WidgetProviderInfo) itemViewModel;
                addWidgettoLeftScreen(providerInfo);
            }
        });
        widgetLv.setAdapter(myAdapter);
    }

    private void getAllWidgetsList() {
        new Thread() {
            @Override
            public void run() {
                // Under the view's lock, so a second attach's thread waits for this one and
                // refreshView never copies a list being refilled.
                synchronized (AllWidgetsListView.this) {
                    mAllWidgetInfoList = LauncherModel.getWidgetProviders(mLauncher, true);
                    // A null or empty result keeps the previous rows and sends no refresh.
                    if (mAllWidgetInfoList != null && mAllWidgetInfoList.size() > 0) {
                        mWItemList.clear();
                        for (WidgetProviderInfo widgetProviderInfo : mAllWidgetInfoList) {
                            WidgetItem item = new WidgetItem();
                            item.spanX = widgetProviderInfo.getSpanX(mLauncher);
                            item.spanY = widgetProviderInfo.getSpanY(mLauncher);
                            item.providerInfo = widgetProviderInfo;
                            // Only built-in providers are marked visible, and
                            // alphaOrderedWidgetList keeps those first in load order.
                            if (widgetProviderInfo.builtin) {
                                item.visible = true;
                            } else {
                                item.visible = false;
                            }
                            // Built-in providers, and every provider on a slow device, use the
                            // provider's own label; the rest use their app's label, so two widgets
                            // from one app share a label and the duplicate check keeps only the
                            // first. If the package lookup fails, the label stays null.
                            if(widgetProviderInfo.builtin || BitmapCompressor.isSlowDevice()){
                                item.label = widgetProviderInfo.loadLabel(mPM);
                            }else {
                                try {
                                    item.label = (String)mPM.getApplicationLabel(mPM.getApplicationInfo(widgetProviderInfo.provider.getPackageName(), PackageManager.GET_META_DATA));
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                            }
                            // isExist returns false for a null label, so an unlabeled item is
                            // never dropped as a duplicate.
                            if (!isExist(item.label))
                                mWItemList.add(item);
                        }
                        alphaOrderedWidgetList();
                        // Sorting finishes before this message, still under the lock, so
                        // refreshView sees the final order.
                        mHandler.sendEmptyMessage(REFRESH_ALL_LIST);
                    }
                }

            }
        }.start();
    }

    /**
     * Scans the rows built so far and compares labels with equals; with rows Clock and Notes,
     * isExist("Notes") is true and isExist(null) is false.
     */
    private boolean isExist(String appName) {
        if (appName == null || mWItemList == null || mWItemList.size() <= 0) return false;
        for (WidgetItem item : mWItemList) {
            if (appName.equals(item.label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the same lock as the loader thread, so it waits while a load refills mWItemList; an
     * empty list leaves the adapter untouched.
     */
    private synchronized void refreshView() {
        if (mWItemList != null && mWItemList.size() > 0) {
            myAdapter.setItems(mWItemList);
            myAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Rebuilds mWItemList in place: built-in rows first, in model order, then the rest sorted by
     * the default locale's Collator on label. Example: [Notes, Clock(built-in), Alarm] becomes
     * [Clock, Alarm, Notes].
     */
    private void alphaOrderedWidgetList() {
        if (mWItemList == null || mWItemList.size() <= 0)
            return;
        List<WidgetItem> visibleItems = new ArrayList<>();
        List<WidgetItem> otherItems = new ArrayList<>();
        for (WidgetItem w : mWItemList) {
            if (w.visible) {
                visibleItems.add(w);
            } else {
                otherItems.add(w);
            }
        }
        mWItemList.clear();
        if (visibleItems != null && visibleItems.size() > 0)
            mWItemList.addAll(visibleItems);
        if (otherItems != null && otherItems.size() > 0) {
            Collections.sort(otherItems, new Comparator<WidgetItem>() {
                Collator collator = Collator.getInstance();

                @Override
                public int compare(WidgetItem object1, WidgetItem object2) {
                    return this.collator.compare(object1.label, object2.label);
                }
            });
            mWItemList.addAll(otherItems);
        }
    }

    /**
     * Matches by provider ComponentName and builds the widget from the loaded list's entry rather
     * than the passed one; only the first match is added, and a null or unlisted provider adds
     * nothing.
     */
    public synchronized void addWidgettoLeftScreen(WidgetProviderInfo providerInfo) {
        if (providerInfo == null) return;
        for (WidgetProviderInfo wInfo : mAllWidgetInfoList) {
            if (providerInfo.provider != null && providerInfo.provider.equals(wInfo.provider)) {
                LauncherWidget widget = new LauncherWidget(mLauncher, wInfo, null);
                CustomWidgetManager.getInstance().addCustomWidget(mLauncher, widget);
                break;
            }
        }
    }

    /**
     * Starts a fresh load on every attach; because of the lock, overlapping loads run one after
     * another.
     */
    @Override
    public void onAttatchToContent() {
        getAllWidgetsList();
    }
}
