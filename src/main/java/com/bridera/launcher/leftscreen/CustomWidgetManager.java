/*
 * Manages a stack of custom widgets in column 0 of workspace page 0. The RecentPeopleItem and
 * RecentAppItem cards switch between 8 rows collapsed and 13 rows expanded. One shared instance
 * holds the span table, the expanded flag per card type, the drop slot of a drag in progress and a
 * host view that is moved during height animations. Expanding or collapsing a card animates its
 * height and shifts the widgets below it by the span difference; afterwards the grid is resized
 * and relayoutWorkspace repacks the stack and writes positions through LauncherModel. During a
 * drag, resolveDropRow moves the open slot, canDropAt and getInsertPosition read it, and
 * resetInsertPosition clears it so the next drag starts from the dragged item's own row.
 */
package com.bridera.launcher.leftscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.main.LauncherSettings;
import com.bridera.launcher.main.Workspace;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.ItemKey;
import com.bridera.launcher.model.LauncherWidget;
import com.bridera.launcher.model.ProfileInfo;
import com.bridera.launcher.ui.anim.AnimatorFactory;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.DragTarget;
import com.bridera.launcher.ui.widget.AppWidgetInfo;
import com.bridera.launcher.ui.widget.LauncherAppWidgetHost;
import com.bridera.launcher.ui.widget.LauncherAppWidgetHostView;
import com.bridera.launcher.ui.widget.WidgetProviderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义的widget管理器<br>
 */
public class CustomWidgetManager {

    /**
     * Maps a widget class name to {collapsed rows, expanded rows}. animateExpand picks index 0 or
     * 1 from the expand flag and shifts the widgets below by the difference, 13 - 8 = 5 rows for
     * both built-in cards.
     */
    private Map<String, int[]> spanMap = new HashMap<>();

    /**
     * Expanded flag per custom widget type (0 for RecentPeopleItem, 1 for RecentAppItem). A
     * missing entry reads as collapsed in isExpanded, and setExpanded treats a missing entry as a
     * change from either state.
     */
    private Map<Integer, Boolean> expandedStates = new HashMap<>();

    /**
     * Result list reused by getCustomViews: every call clears and refills this same object, so a
     * list returned earlier changes on the next call.
     */
    private ArrayList<View> customViews = new ArrayList<View>();

    /**
     * Number of fixed-height widget cells that fit above page 1's content rect. It is set by
     * updateRowCount and multiplies the span of resizable widgets in addCustomWidget.
     */
    private int rowCount;

    /**
     * Row of the open drop slot during a drag, or -1 when no slot has been chosen. resolveDropRow
     * seeds it from the dragged item's row and resetInsertPosition sets it back to -1.
     */
    private int insertPosition = -1;

    /**
     * View shifted by the same amount as the animated cell height. It has to be given through
     * setHostView before animateCellHeight runs, because that method reads its bounds.
     */
    private View hostView;

    /**
     * Private, so the only instance is the one created in SingletonHolder.
     */
    private CustomWidgetManager() {

    }

    /**
     * Must run before animateExpand, which indexes the spans array it reads from spanMap.
     */
    public void init() {
        initSpans();
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this nested class, and
     * the JVM runs that class initialization once.
     */
    private static class SingletonHolder {
        private static CustomWidgetManager instance = new CustomWidgetManager();
    }

    public static CustomWidgetManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Calling this again just overwrites the same two entries with the same values.
     */
    public void initSpans() {
        spanMap.put(RecentPeopleItem.class.getName(), new int[]{8, 13});
        spanMap.put(RecentAppItem.class.getName(), new int[]{8, 13});
    }

    /**
     * Counts how many fixed-height widget rows fit above page 1's content rect.
     */
    public void updateRowCount(Launcher context) {
        int cellHeight = (int) (context.getResources()
                .getDimension(R.dimen.widget_cell_layout_fixed_cell_height));

        Rect workspaceRect = Workspace.getPageRect(context, 1);
        // The top offset is divided by the cell height and rounded up. For example, a top of 250
        // px with 100 px cells gives ceil(2.5) = 3 rows.
        rowCount = (int) Math.ceil(workspaceRect.top / (float) cellHeight);
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * The starting layout has one item: the RecentPeopleItem card at cell (0,0) of screen 0,
     * spanning every profile column and 8 collapsed rows. The map value repeats the key's
     * container value.
     */
    public Map<ItemKey, Integer> getDefaultWidgetItems() {
        Map<ItemKey, Integer> defaultItems = new HashMap<>();
        ProfileInfo info = LauncherCore.getInstance().getProfileInfo();

        ItemKey key = new ItemKey();
        key.providerName = new ComponentName(LauncherApplication
                .getContext().getPackageName(), RecentPeopleItem.class.getName());
        key.itemType = 5;
        key.spanX = info.numColumns;
        key.spanY = 8;
        key.cellX = 0;
        key.cellY = 0;
        key.container = -100L;
        key.screenId = 0L;
        defaultItems.put(key, -100);
        return defaultItems;
    }

    public void setHostView(View view) {
        hostView = view;
    }

    /**
     * 获取自定义的桌面组件类型<br>
     *
     * @param info 组件信息
     * @return 类型
     */
    private int getCustomWidgetType(AppWidgetInfo info) {
        // Returns 0 for the recent-people widget, 1 for recent apps, and -1 for anything else or null.
        if (info != null) {
            // Only the class name of the component is compared, so any package providing a class
            // with one of these names maps to the same type.
            String className = info.componentName.getClassName();
            if (className.equals(RecentPeopleItem.class.getName())) {
                return 0;
            } else if (className.equals(RecentAppItem.class.getName())) {
                return 1;
            }
        }

        return -1;
    }

    /**
     * 排序并且重新定位自定义的appWidget<br>
     *
     * @param appWidgets appWidgets
     */
    public void sortAndRelayout(Context context, ArrayList<AppWidgetInfo> appWidgets) {
        // Sorting by cellY makes the running delta below push each later widget by the size change
        // of every custom card above it.
        Collections.sort(appWidgets, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTop((AppWidgetInfo) o1, (AppWidgetInfo) o2);
            }

            public int compareTop(AppWidgetInfo appWidgetInfo, AppWidgetInfo appWidgetInfo2) {
                return appWidgetInfo.cellY - appWidgetInfo2.cellY;
            }
        });
        // Holds the same lock as isExpanded and the synchronized methods while expandedStates is
        // refilled from saved data.
        synchronized (CustomWidgetManager.this) {
            int delta = 0;
            for (AppWidgetInfo info : appWidgets) {
                info.cellY += delta;
                int type = getCustomWidgetType(info);
                if (type >= 0) {
                    // Records the stored expanded flag per type, so isExpanded reports the state
                    // loaded from storage.
                    expandedStates.put(type, info.expanded);
                    if (info.expanded) {
                        // Example: an expanded card stored with spanY 8 becomes 13 and adds 5 to
                        // delta, so a widget at row 8 below it moves to row 13.
                        delta += 13 - info.spanY;
                        info.spanY = 13;
                    } else {
                        delta += 8 - info.spanY;
                        info.spanY = 8;
                    }
                }
                // Every widget in the list is written back, custom or not, because any of them may
                // have been shifted by delta.
                LauncherModel.updateItemInfo(context, info, info.container, info.screenId, info.cellX, info.cellY, info.spanX,
                        info.spanY);
            }
        }
    }

    /**
     * Only types 0 and 1 are accepted; any other value throws IllegalArgumentException. A type
     * that was never recorded reads as collapsed.
     */
    public boolean isExpanded(int appWidgetType) {
        switch (appWidgetType) {
            case 0:
            case 1:
                synchronized (CustomWidgetManager.this) {
                    Boolean expanded = expandedStates.get(appWidgetType);
                    return expanded != null ? expanded : false;
                }
            default:
                throw new IllegalArgumentException("Unknown custom app widget type:" + appWidgetType);
        }
    }

    /**
     * 得到所有自定义的组件
     */
    public synchronized ArrayList<View> getCustomViews(Launcher context) {
        // Walks column 0 of page 0 from the top row down. An empty row advances by one. A found
        // widget makes the scan jump to the row just below its span, and the outer loop stops the
        // scan once the child count has been reached. Example: widgets at row 0 (span 8) and row 8
        // (span 13) are found at index 0 and 8, and the scan then sits at row 21.
        int index = 0;
        customViews.clear();
        CellLayout cellLayout = context.getWorkspace().getPageWithId(0L).getContainedCellLayout();
        int count = cellLayout.getShortcutAndWidgetContainer().getChildCount();
        for (int i = 0; i < count; ++i) {
            while (index < cellLayout.getCountY()) {
                View v = cellLayout.getShortcutAndWidgetContainer().getChildAt(0,
                        index);
                if (v == null) {
                    index++;
                    continue;
                }
                AppWidgetInfo info = (AppWidgetInfo) v.getTag();
                // Continuing below this widget's span means it is not added again for each row it
                // covers.
                index = info.cellY + info.spanY;
                customViews.add(v);
                break;
            }
        }
        return customViews;
    }

    /**
     * 重新计算CellLayout的高度<br>
     * 同时重新排列View的cellY<br>
     */
    public synchronized void relayoutWorkspace(Launcher launcher) {
        // Packs every child of page 0 into consecutive rows in cellY order, which closes gaps left
        // by removals or size changes. Example: spans 8 and 13 at rows 0 and 10 end at rows 0 and
        // 8, and the grid is set to 21 rows.
        ArrayList<View> children = new ArrayList<View>();
        int row = 0;
        Workspace workspace = launcher.getWorkspace();
        // When the workspace or page 0's layout is missing, the method returns without changes.
        if (workspace != null) {
            CellLayout cellLayout = workspace.getCellLayout(0L);
            if (cellLayout != null) {
                int count = cellLayout.getShortcutAndWidgetContainer().getChildCount();
                for (int i = 0; i < count; ++i) {
                    View v = cellLayout.getShortcutAndWidgetContainer().getChildAt(i);
                    children.add(v);
                }
                Collections.sort(children, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareCellY((View) o1, (View) o2);
                    }

                    public int compareCellY(View v1, View v2) {
                        ItemInfo info1 = (ItemInfo) v1.getTag();
                        ItemInfo info2 = (ItemInfo) v2.getTag();
                        return info1.cellY - info2.cellY;
                    }
                });
                for (int i = 0; i < children.size(); ++i) {
                    View v = children.get(i);
                    ItemInfo info = (ItemInfo) v.getTag();

                    CellLayout.CellLayoutParams flp = (CellLayout.CellLayoutParams) v.getLayoutParams();
                    // Only rows that actually change are written to the model and to the layout
                    // params.
                    if (row != info.cellY) {
                        info.cellY = row;
                        flp.cellY = row;
                        LauncherModel.updateItemInfo(launcher, info, info.container, info.screenId, info.cellX, row,
                                info.spanX, info.spanY);
                    }
                    row += info.spanY;
                }
                // The resize is skipped when nothing was counted or when the row count already
                // matches.
                if (row != 0 && row != cellLayout.getCountY()) {
                    cellLayout.setFixedSize(-1, -1);
                    cellLayout.setGridSize(cellLayout.getCountX(), row);
                }
            }
        }
    }

    /**
     * 设置布局的行数
     *
     * @param cellLayout 布局
     * @param offeSpan   间距
     * @param expand     是否扩张
     */
    private void setLayoutRows(CellLayout cellLayout, int offeSpan,
                               boolean expand) {
        // Adds or removes offeSpan rows. Expanding a hidden layout starts from zero rather than
        // its old count, and a result of zero hides the layout instead of setting an empty grid.
        // Example: 21 rows collapsing by 5 gives 16; removing the only 8-row widget from an 8-row
        // grid gives 0 and GONE.
        int row;
        if (expand) {
            if (cellLayout.getVisibility() == View.VISIBLE) {
                row = cellLayout.getCountY() + offeSpan;
            } else {
                row = offeSpan;
            }
        } else {
            row = cellLayout.getCountY() - offeSpan;
        }
        cellLayout.setVisibility(row == 0 ? View.GONE : View.VISIBLE);
        if (row != 0) {
            cellLayout.setFixedSize(-1, -1);
            cellLayout.setGridSize(cellLayout.getCountX(), row);
        }
    }

    /**
     * 设置扩张
     *
     * @param context
     * @param arrowView
     * @param appWidgetType
     * @param expand
     */
    public void setExpanded(Launcher context, View arrowView, int appWidgetType,
                            boolean expand) {
        // The animation runs and the flag is recorded only when the requested state differs from
        // the stored one, or none is stored, so repeating the same state does nothing. Types other
        // than 0 and 1 throw before expandedStates is touched.
        Boolean oldState = expandedStates.get(appWidgetType);
        if (oldState == null || oldState.booleanValue() != expand) {
            if (appWidgetType == 0) {
                animateExpand(context, arrowView, RecentPeopleItem.class.getName(), expand);
            } else if (appWidgetType == 1) {
                animateExpand(context, arrowView, RecentAppItem.class.getName(), expand);
            } else {
                throw new IllegalArgumentException(
                        "Wrong custom app widgets indicated!");
            }
            expandedStates.put(appWidgetType, expand);
        }
    }

    /**
     * Finds the card with the given class in the column-0 stack and animates its height to the new
     * span. Every widget after it is moved by the span difference; widgets before it are left
     * alone. If no widget has that class, nothing moves and nothing is saved. The grid change and
     * relayoutWorkspace run once, from the animation callback that belongs to the last widget in
     * the stack.
     */
    public void animateExpand(final Launcher launcher, View arrowView,
                              String clName, final boolean expand) {
        boolean reduceAndDropControl = true;
        final CellLayout cellLayout = launcher.getWorkspace().getCellLayout(0L);
        if (cellLayout == null) {
            return;
        }
        int targetViewCellY = 0;
        View targetView = null;

        int offsetRow = 0;
        final ArrayList<View> customViews = getCustomViews(launcher);
        final int[] spans = spanMap.get(clName);
        for (int i = 0; i < customViews.size(); i++) {
            if (targetView == null) {
                View v = customViews.get(i);
                if (v == null) {
                    continue;
                }
                AppWidgetInfo info = (AppWidgetInfo) v.getTag();
                if (info.componentName.getClassName().equals(clName)) {
                    targetView = v;
                    // Row just below the target's old span. It is read before animateCellHeight
                    // changes spanY, and the following widgets are first packed from here.
                    targetViewCellY = info.cellY + info.spanY;
                    int spanOffset = (spans[1] - spans[0]);
                    offsetRow += spanOffset;
                    //change size
                    animateCellHeight(launcher, cellLayout, targetView, arrowView,
                            spans, expand,
                            i == (customViews.size() - 1));

                    // Runs after animateCellHeight has already set the new spanY, so the stored
                    // span changes when the animation starts.
                    LauncherModel.updateItemInfo(launcher, info,
                            info.container, info.screenId, info.cellX, info.cellY,
                            info.spanX, info.spanY);
                    continue;
                } else {
                    continue;
                }
            }
            View v = customViews.get(i);
            if (v == null) {
                continue;
            }
            AppWidgetInfo info = (AppWidgetInfo) customViews.get(i).getTag();
            // Each following widget is first placed right under the previous one using the old
            // spans, then shifted by offsetRow. Example: target at row 0 with 8 rows and the next
            // widget at row 8; the widget stays at 8, then expanding moves it to 13.
            if (info.cellY != targetViewCellY) {
                info.cellY = targetViewCellY;
            }

            targetViewCellY = info.cellY + info.spanY;

            if (expand) {
                info.cellY += offsetRow;
            } else {
                info.cellY -= offsetRow;
            }
            // Final copy of the index, so the callback can tell whether this is the last widget in
            // the stack.
            final int j = i;
            // The model is updated only when animateChildToPosition returns true.
            if (cellLayout.animateChildToPosition(v, info.cellX, info.cellY,
                    80,
                    0, reduceAndDropControl, reduceAndDropControl, new Runnable() {
                        @Override
                        public void run() {
                            if (j == (customViews.size() - 1)) {
                                setLayoutRows(cellLayout, spans[1] - spans[0], expand);
                                relayoutWorkspace(launcher);
                            }
                        }
                    })) {
                LauncherModel.updateItemInfo(launcher, info, info.container,
                        info.screenId, info.cellX, info.cellY, info.spanX, info.spanY);
            }
        }

        // Writes the flag to the target's database row; setExpanded updates expandedStates after
        // this returns.
        if (targetView != null) {
            AppWidgetInfo info = (AppWidgetInfo) targetView.getTag();
            if (info != null) {
                saveExpandedState(launcher, info, expand);
            }
        }

    }

    /**
     * Finds the target's final pixel height by letting setupLp size it for the new span, then
     * restores the old height as the start value. Over 80 ms the height, the cell layout's fixed
     * height and hostView's position all change by the same amount, while the arrow turns 180
     * degrees over 300 ms.
     */
    private void animateCellHeight(final Launcher launcher, final CellLayout cellLayout,
                                   final View targetView, final View arrowView, final int[] spans, final boolean expand,
                                   final boolean isLast) {
        AppWidgetInfo info = (AppWidgetInfo) targetView.getTag();
        final CellLayout.CellLayoutParams clp = (CellLayout.CellLayoutParams) targetView
                .getLayoutParams();
        clp.heightLocked = true;

        final int originalHeight = clp.height;

        // The span is set before measuring: spans[1] (13) when expanding, spans[0] (8) when
        // collapsing.
        int vSpan = expand ? spans[1] : spans[0];
        clp.cellVSpan = vSpan;
        info.spanY = vSpan;

        cellLayout.getShortcutAndWidgetContainer().setupLp(clp);

        // measuredHeight is the end value; clp.height goes back to originalHeight so the first
        // frame starts from the current size.
        final int measuredHeight = clp.height;
        clp.height = originalHeight;
        clp.heightLocked = false;

        // Start sizes and host bounds are captured once, so each frame offsets from fixed values
        // instead of adding onto the previous frame.
        final int cellLayoutWidth = cellLayout.getMeasuredWidth();
        final int cellLayoutHeight = cellLayout.getMeasuredHeight();
        final int hostTop = hostView.getTop();
        final int hostBottom = hostView.getBottom();

        AnimatorSet animSet = AnimatorFactory.createAnimatorSet();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = ((Float) animation.getAnimatedValue()).floatValue();
                // Example: going from 800 px to 1300 px, at fraction 0.4 adjust is 200. The card
                // becomes 1000 px tall, the layout 200 px taller, and the host moves 200 px down.
                float adjust = (scale) * (measuredHeight - originalHeight);
                clp.height = (int) (originalHeight + adjust);
                cellLayout.setFixedSize(cellLayoutWidth, Math.round(cellLayoutHeight + adjust));
                hostView.layout(hostView.getLeft(), Math.round(hostTop + adjust), hostView.getRight(), Math.round(hostBottom + adjust));
                cellLayout.requestLayout();
                hostView.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                clp.heightLocked = true;
            }
        });
        animator.setDuration(80);

        ObjectAnimator arrowAnim;
        if (expand) {
            arrowAnim = ObjectAnimator.ofFloat(arrowView, "rotation", 0,
                    180f);
        } else {
            arrowAnim = ObjectAnimator.ofFloat(arrowView, "rotation", 180f,
                    0);
        }
        arrowAnim.setDuration(300);
        // Both views get hardware layers for the duration of the animation; the set's end listener
        // switches them back to none.
        targetView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        arrowView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                targetView.setLayerType(View.LAYER_TYPE_NONE, null);
                arrowView.setLayerType(View.LAYER_TYPE_NONE, null);
                // Only the last widget in the stack finishes the row change here. Otherwise the
                // move callback of the last widget in animateExpand does it.
                if (isLast) {
                    setLayoutRows(cellLayout, spans[1] - spans[0], expand);
                    relayoutWorkspace(launcher);
                }
            }
        });
        animSet.play(animator);
        // Both animators are played together, and the interpolator set next applies to each of
        // them.
        animSet.play(arrowAnim);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.start();
    }

    /**
     * 保存扩展的状态
     *
     * @param context
     * @param info
     * @param expand
     */
    private void saveExpandedState(Context context, AppWidgetInfo info,
                                   boolean expand) {
        // Writes 1 for expanded or 0 for collapsed to the customAppWidgetExpanded column of the
        // row whose _id equals info.id, going straight through the content resolver.
        ContentValues values = new ContentValues();
        values.put("customAppWidgetExpanded",
                expand ? 1 : 0);
        context.getContentResolver().update(
                LauncherSettings.Items.CONTENT_URI, values, "_id= ?",
                new String[]{Long.toString(info.id)});
    }

    /**
     * When custom padding is enabled, the padding comes from the four dimension resources.
     * Otherwise it is the platform's default widget padding computed for this class's component
     * name.
     */
    public void applyWidgetPadding(Context context, View view) {
        Rect padding = null;
        if (LauncherApplication.isCustomizeWidgetPadding()) {
            padding = new Rect();
            padding.left = (int) context.getResources().getDimension(
                    R.dimen.widget_padding_left);
            padding.top = (int) context.getResources().getDimension(
                    R.dimen.widget_padding_top);
            padding.right = (int) context.getResources().getDimension(
                    R.dimen.widget_padding_right);
            padding.bottom = (int) context.getResources().getDimension(
                    R.dimen.widget_padding_bottom);
        } else {
            padding = AppWidgetHostView.getDefaultPaddingForWidget(context,
                    new ComponentName(context.getPackageName(), getClass()
                            .getName()), null);
        }
        view.setPadding(padding.left, padding.top, padding.right,
                padding.bottom);
    }

    /**
     * 编辑结束后执行的工作
     *
     * @param context
     * @param info
     */
    public void onEditFinished(Launcher context, AppWidgetInfo info) {

        // Grows page 0's grid by the edited widget's span, repacks the stack, refills the
        // widget-edit alert content and scrolls the page to the bottom.
        ShortcutAndServicePage page = (ShortcutAndServicePage) context
                .getWorkspace().getPageWithId(0L);
        setLayoutRows(page.getContainedCellLayout(), info.spanY, true);
        relayoutWorkspace(context);
        context.clearAlertContent(false);
        context.fillAlertContent(Launcher.AlertContentType.WIDGET_EDIT, false);
        page.scrollToBottom();
    }

    /**
     * 添加自定义的widget
     *
     * @param launcher
     * @param widget
     */
    public void addCustomWidget(Launcher launcher, final LauncherWidget widget) {
        // Refuses a provider that is already in the stack and shows a toast. Otherwise it sizes
        // the widget and passes it to the launcher as a pending item at column 0, just under the
        // last stacked widget, or at row 0 when the stack is empty.
        PackageManager packageManager = launcher.getPackageManager();
        widget.container = -100L;
        ArrayList<View> views = getCustomViews(launcher);
        for (View v : views) {
            LauncherAppWidgetHostView lahv = (LauncherAppWidgetHostView) v;
            if (lahv.getLauncherAppWidgetProviderInfo().provider.equals(widget.providerInfo.provider)) {
                Toast.makeText(launcher, launcher.getResources().getString(R.string.widget_already_exists), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Fixed-size widgets labelled as one of the built-in cards start collapsed at 8 rows, and
        // other fixed-size widgets keep their span. Resizable widgets scale by rowCount: spanY 2
        // with rowCount 3 becomes 6.
        if (widget.isFixedSize()) {
            WidgetProviderInfo info = widget.providerInfo;
            if (info.loadLabel(packageManager).equals(RecentPeopleItem.recentPeopleTitle)) {
                widget.spanY = 8;
            } else if (info.loadLabel(packageManager).equals(RecentAppItem.recentAppTitle)) {
                widget.spanY = 8;
            }
        } else {
            widget.spanY *= rowCount;
        }
        int[] pos = new int[]{0, 0};
        if (views.size() != 0) {
            View lastView = views.get(views.size() - 1);
            ItemInfo info = (ItemInfo) lastView.getTag();
            // getCustomViews returns views in row order, so the last one ends lowest.
            pos[1] = info.cellY + info.spanY;
        }

        launcher.addPendingItem(widget, widget.container, 0L, pos, widget.spanX,
                widget.spanY);
    }

    /**
     * 删除自定义的widget<br>
     * 将这个widget下方的widget的cellY全部重新设置<br>
     * 然后重新设置{@link CellLayout}行号
     *
     * @param launcher
     * @param info
     */
    public void removeCustomWidget(final Launcher launcher,
                                   final AppWidgetInfo info) {
        // Removes the widget's view and shrinks the grid by its span, then lifts every widget
        // below it by that span. After that the widget is deleted from the launcher and the model,
        // and also from the widget host when it is not fixed-size and has an id. relayoutWorkspace
        // then repacks the stack.
        ArrayList<View> views = getCustomViews(launcher);
        final CellLayout cellLayout = launcher.getWorkspace().getPageWithId(0L).getContainedCellLayout();
        boolean meet = false;
        int offset = 0;
        for (View v : views) {
            AppWidgetInfo i = (AppWidgetInfo) v.getTag();
            // Matches by identity, so info must be the same object as the view's tag for anything
            // to be removed or shifted.
            if (info == i) {
                offset = i.spanY;
                meet = true;
                launcher.getWorkspace().removeItemView(v);
                setLayoutRows(cellLayout, offset, false);
            } else {
                if (meet) {
                    CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) v.getLayoutParams();
                    i.cellY -= offset;
                    lp.cellY -= offset;
                    LauncherModel.updateItemInfo(launcher, i, i.container, i.screenId, i.cellX, i.cellY, i.spanX, i.spanY);
                }
            }
        }
        launcher.removeAppWidget(info);
        LauncherModel.deleteItem(launcher, info);
        final LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();
        if (appWidgetHost != null && !info.isFixedSize()) {
            if (info.hasAppWidgetId()) {
                // deleteAppWidgetId runs on the shared thread pool, away from the main thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        appWidgetHost.deleteAppWidgetId(info.appWidgetId);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        relayoutWorkspace(launcher);
    }


    /**
     * True only for page 0's cell layout, which holds the custom widget stack.
     */
    private boolean isCurrentLayout(Launcher launcher, CellLayout layout) {
        CellLayout currentLayout = launcher.getWorkspace().getPageWithId(0L).getContainedCellLayout();
        return (layout == currentLayout);
    }

    /**
     * Moves the open slot for the dragged item as its drag view passes other custom widgets, and
     * returns that slot's row. Other layouts return the last slot unchanged.
     */
    public int resolveDropRow(Launcher launcher, CellLayout layout,
                              DragTarget.DragObject dragInfo) {
        if (!isCurrentLayout(launcher, layout)) {
            return insertPosition;
        }
        ItemInfo item = (ItemInfo) dragInfo.dragInfo;
        // The first call of a drag seeds the slot with the dragged item's own row.
        if (insertPosition == -1) {
            insertPosition = item.cellY;
        }
        int[] pt = new int[2];

        layout.cellToPoint(0, insertPosition, item.spanX, item.spanY, pt);
        // lastTop is the pixel top of the current slot; comparing it with the drag position gives
        // the drag direction.
        int lastTop = pt[1];
        Rect r = new Rect();
        layout.cellToRect(0, insertPosition, item.spanX, item.spanY, r);
        ArrayList<View> customViews = getCustomViews(launcher);

        float[] dragViewLoc = new float[2];
        dragInfo.getLocation(dragViewLoc);
        // The drag location is mapped into the layout's coordinates so it can be compared with the
        // values from cellToPoint and cellToRect.
        launcher.getWorkspace().mapToCellLayout(layout, dragViewLoc);
        int newPos = (int) dragViewLoc[1];

        // While the drag view's top is inside the current slot nothing moves.
        if (r.top <= newPos && newPos <= r.bottom) {
            return insertPosition;
        }

        // direction -1 scans from top to bottom for downward drags, and direction 1 scans from bottom to
        // top for upward drags. The loop index changes by -direction.
        int start, end, direction;
        if (lastTop < newPos) {
            //drop bottom 下移的情况
            start = 0;
            end = customViews.size();
            direction = -1;
        } else {
            //drop top 上移的情况
            start = customViews.size() - 1;
            end = -1;
            direction = 1;
        }
        int dragItemSpanY = item.spanY;
        for (int i = start; i != end; i -= direction) {
            View v = customViews.get(i);
            ItemInfo info = (ItemInfo) v.getTag();
            if (info == null) {
                continue;
            }
            layout.cellToPoint(info.cellX, info.cellY, info.spanX, info.spanY, pt);
            // A widget moves only if it lies between the old slot and the drag view's top. Going
            // down it moves up by the dragged span and the slot opens below it. Going up it moves
            // down and the slot takes its old row.
            if ((direction == -1 && pt[1] > lastTop && newPos > pt[1])
                    || (direction == 1 && pt[1] < lastTop && newPos < pt[1])) {
                // update it
                if (direction == 1) {
                    // Example: an 8-row slot at row 13 passing up over a widget at row 0 takes row
                    // 0, and the widget moves to row 8.
                    insertPosition = info.cellY;
                    info.cellY += dragItemSpanY;
                } else {
                    // Example: dragging an 8-row item down past a 13-row widget at row 8 moves
                    // that widget to row 0, and the slot becomes row 13.
                    info.cellY -= dragItemSpanY;
                    insertPosition = info.cellY + info.spanY;
                }
                if (layout.animateChildToPosition(customViews.get(i), info.cellX, info.cellY,
                        80, 0, true, true)) {
                    LauncherModel.updateItemInfo(launcher, info, info.container,
                            info.screenId, info.cellX, info.cellY, info.spanX,
                            info.spanY);
                }
            }
        }
        return insertPosition;
    }

    /**
     * Allows a drop only on page 0 with a slot chosen, and only when column 0 is empty at the slot's
     * first and last rows.
     */
    public boolean canDropAt(Launcher launcher, CellLayout layout,
                             DragTarget.DragObject dragInfo) {
        if (!isCurrentLayout(launcher, layout)) {
            return false;
        }
        ItemInfo item = (ItemInfo) dragInfo.dragInfo;
        if (insertPosition == -1
                || layout.getChildAt(0, insertPosition) != null
                || layout.getChildAt(0, insertPosition + item.spanY - 1) != null) {
            return false;
        }
        return true;
    }

    public void refreshLayout(Launcher launcher) {
        relayoutWorkspace(launcher);
    }

    public void resetInsertPosition() {
        insertPosition = -1;
    }

    /**
     * Fills the caller's array, or a new one when null, with column 0 and the current slot row.
     * The row is -1 when no slot was resolved.
     */
    public int[] getInsertPosition(int[] dropPos) {
        if (dropPos == null) {
            dropPos = new int[2];
        }
        dropPos[0] = 0;
        dropPos[1] = insertPosition;
        return dropPos;
    }

    /**
     * For a LayerDrawable background, layer 0 is treated as a GradientDrawable and recolored.
     * Action 0 sets the normal color, action 1 the hover color, and any other action blends the
     * two with val as the blendARGB ratio. For any other background, only action 0 does something:
     * it replaces the background with the layer-list drawable.
     */
    public static void setBackgroundState(View view, int widgetAction, int val) {
        Drawable draw = view.getBackground();
        if (draw != null && draw instanceof LayerDrawable) {
            LayerDrawable layerDraw = (LayerDrawable) draw;
            int startColor = view.getResources().getColor(R.color.widgets_background_color);
            int endcolor = view.getResources().getColor(R.color.widgets_hover_background_color);
            GradientDrawable drawable = (GradientDrawable) layerDraw.getDrawable(0);
            if (widgetAction == 0) {
                drawable.setColor(startColor);
            } else if (widgetAction == 1) {
                drawable.setColor(endcolor);
            } else {
                int color = ColorUtils.blendARGB(startColor, endcolor, val);
                drawable.setColor(color);
            }
        } else {
            if (widgetAction == 0) {
                view.setBackground(view.getResources().getDrawable(R.drawable.widget_bg_layer_list));
            }
        }
    }
}
