package com.bridera.launcher.allapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.launcher.ui.component.FastScrollIndexBar;
import com.bridera.launcher.ui.component.IndexHost;
import com.bridera.support.process.RunningProcessManager;

import java.util.ArrayList;
import java.util.List;

/**
 * All apps, opened over the workspace by the apps button: every launchable app in a sectioned
 * grid (AllAppsAdapter) with the fast-scroll index along the right edge (FastScrollIndexBar). A
 * tap on an app starts it (Launcher.onClick).
 */
public class AllAppsContainerView extends FrameLayout implements AllAppsContainer, AllAppsAdapter.SectionListener,
        IndexHost, View.OnLongClickListener {
    /**
     * Apps installed this recently count as new.
     */
    private static final long NEW_APP_MILLIS = 3 * 24 * 3600 * 1000L;

    private final AppsModel appsModel = new AppsModel();
    private RecyclerView appsList;
    private AllAppsAdapter adapter;
    private FastScrollIndexBar indexBar;
    private int columns;
    private int scrollState;

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Launcher launcher = (Launcher) getContext();
        columns = launcher.getDeviceProfile().profileInfo.numColumns;
        adapter = new AllAppsAdapter(launcher, appsModel, null, launcher, this);
        adapter.setSectionListener(this);
        adapter.setColumnCount(columns);
        adapter.setRtl(getLayoutDirection() == LAYOUT_DIRECTION_RTL);
        appsList = (RecyclerView) findViewById(R.id.apps_list);
        // The section labels sit in the start margin; the index takes the right edge.
        appsList.setPadding(appsList.getPaddingLeft() + adapter.startMargin, appsList.getPaddingTop(),
                appsList.getPaddingRight() + getResources().getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_width),
                appsList.getPaddingBottom());
        adapter.setGridPadding(new Rect(appsList.getPaddingLeft() - adapter.startMargin, appsList.getPaddingTop(),
                appsList.getPaddingRight(), appsList.getPaddingBottom()));
        appsList.setLayoutManager(adapter.getLayoutManager());
        appsList.addItemDecoration(adapter.getSectionDecoration());
        appsList.setAdapter(adapter);
        appsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                indexBar.onScrollStateChanged(newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    indexBar.onScrollIdle();
                    highlightTopSection();
                    invalidate();
                }
            }
        });
        indexBar = new FastScrollIndexBar(this, getResources());
    }

    /**
     * Loads the apps into the grid, from its top.
     */
    public void showApps() {
        List<AppInfo> apps = new AppListLoader(getContext(), null).getAllApps();
        List<AppInfo> newApps = new ArrayList<>();
        List<AppInfo> recentApps = new ArrayList<>();
        PackageManager pm = getContext().getPackageManager();
        long now = System.currentTimeMillis();
        for (AppInfo app : apps) {
            try {
                if (now - pm.getPackageInfo(app.componentName.getPackageName(), 0).firstInstallTime < NEW_APP_MILLIS) {
                    newApps.add(app);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Gone meanwhile: not new.
            }
        }
        for (ComponentName cn : RunningProcessManager.getInstance().getRecentComponents(columns, false)) {
            for (AppInfo app : apps) {
                if (app.componentName.equals(cn)) {
                    recentApps.add(app);
                }
            }
        }
        appsModel.setApps(apps, newApps, recentApps, getResources().getString(R.string.all_apps_new),
                getResources().getString(R.string.all_apps_recent), columns, new PlacementRule(columns - 1, 1, 2));
        adapter.getLayoutManager().getSpanSizeLookup().invalidateSpanIndexCache();
        adapter.notifyDataSetChanged();
        appsList.scrollToPosition(0);
        indexBar.updateIndexInfos();
        if (!appsModel.getIndexItems().isEmpty()) {
            indexBar.onPageScrolled(appsModel.getIndexItems().get(0).firstApp.position);
        }
    }

    /**
     * The shown apps of packageName are frozen, or no longer, from now on.
     */
    public void setPackageFrozen(String packageName, boolean frozen) {
        for (AllAppsItems.ListEntry entry : appsModel.getItems()) {
            if (entry.appInfo != null && entry.appInfo.componentName.getPackageName().equals(packageName)) {
                entry.appInfo.frozen = frozen;
            }
        }
    }

    /**
     * The menu of the long-pressed app (AllAppsMenu in all-apps mode) opens here.
     */
    @Override
    public boolean onLongClick(View v) {
        new AllAppsMenu(getContext(), (Launcher) getContext(), 1).show(v);
        return true;
    }

    /**
     * The index follows the grid's top row (highlightTopSection), not the section labels drawn.
     */
    @Override
    public void onSectionAttached(int position) {
    }

    @Override
    public void onSectionDetached(int position) {
    }

    @Override
    public void onSectionsReset() {
    }

    /**
     * The grid goes to the touched entry's section, which the index highlights.
     */
    @Override
    public void onIndexTouched(int position, boolean down) {
        AllAppsItems.ListEntry first = appsModel.getIndexItems().get(position).firstApp;
        adapter.getLayoutManager().scrollToPositionWithOffset(first.position, 0);
        indexBar.onPageScrolled(first.position);
        invalidate();
    }

    @Override
    public Object getScrollBarDatas() {
        return appsModel.getIndexItems();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indexBar.onSizeChanged(w, h);
    }

    /**
     * While the grid scrolls, and when it comes to rest, the index highlights its top row's
     * section.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            highlightTopSection();
        }
        indexBar.draw(canvas);
    }

    /**
     * The top row is that of the first app not hidden under the grid's top padding.
     */
    private void highlightTopSection() {
        int top = -1;
        for (int i = 0; i < appsList.getChildCount(); i++) {
            View child = appsList.getChildAt(i);
            if (child instanceof CompoundBubbleView && child.getBottom() > appsList.getPaddingTop()) {
                top = appsList.getChildAdapterPosition(child);
                break;
            }
        }
        AllAppsItems.AppListItem current = null;
        for (AllAppsItems.AppListItem item : appsModel.getIndexItems()) {
            if (top >= 0 && item.firstApp.position <= top) {
                current = item;
            }
        }
        if (current != null) {
            indexBar.onPageScrolled(current.firstApp.position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return indexBar.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return indexBar.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * The entry that opens the frozen apps, which the frozen toast points at; null while the page
     * shows none.
     */
    public View getFrozenView() {
        return null;
    }
}
