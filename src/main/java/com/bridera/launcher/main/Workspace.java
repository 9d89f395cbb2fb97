package com.bridera.launcher.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bridera.launcher.R;
import com.bridera.launcher.leftscreen.CustomWidgetManager;
import com.bridera.launcher.model.DragSourceItem;
import com.bridera.launcher.model.ItemConstants;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.ProfileInfo;
import com.bridera.launcher.model.ShortcutInfo;
import com.bridera.launcher.ui.component.CellGridLayout;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CellLayoutContainer;
import com.bridera.launcher.ui.component.CellShortcutsContainer;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.launcher.ui.component.Folder;
import com.bridera.launcher.ui.component.FolderIcon;
import com.bridera.launcher.ui.component.PreloadDrawable;
import com.bridera.launcher.ui.component.Suspendable;
import com.bridera.launcher.ui.widget.AppWidgetInfo;
import com.bridera.launcher.util.CellGridHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home screen's pages, one per screen id in ascending order; screen 1 is the main desktop. A
 * horizontal swipe turns the page; on the first page a swipe to the right pulls in the launcher's
 * overlay instead, when it has one. Arrow, page and home / end keys move the focus between icons
 * and folders; enter opens the focused one.
 */
public class Workspace extends CellGridLayout implements View.OnKeyListener, DragSourceItem {

    private final List<Long> screenIds = new ArrayList<>();
    private final int touchSlop;
    private Launcher.LauncherOverlay overlay;
    private float downX;
    private float downY;
    private boolean swiping;
    private boolean overlaySwipe;
    private boolean editMode;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLauncherOverlay(Launcher.LauncherOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        return true;
    }

    /**
     * dx is the distance swiped inwards from the left edge (from the right in right to left
     * layouts).
     */
    private void trackSwipe(MotionEvent ev) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float dx = rtl ? downX - ev.getX() : ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                overlaySwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    overlaySwipe = overlay != null && dx > 0 && getCurrentPage() == 0;
                    if (overlaySwipe) {
                        overlay.show();
                    }
                }
                if (overlaySwipe) {
                    overlay.onScroll((int) Math.max(0, Math.min(100, dx * 100 / getWidth())), rtl);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (overlaySwipe) {
                    overlay.settleOpen();
                    overlay.reset();
                } else if (swiping) {
                    snapToPage(getCurrentPage() + (dx > 0 ? -1 : 1));
                }
                swiping = false;
                overlaySwipe = false;
                break;
        }
    }

    /**
     * The page showing screen screenId, or null.
     */
    public CellLayoutContainer getPageWithId(long screenId) {
        int index = screenIds.indexOf(screenId);
        return index < 0 ? null : (CellLayoutContainer) getChildAt(index);
    }

    /**
     * The cell grid of screen screenId, or null.
     */
    public CellLayout getCellLayout(long screenId) {
        CellLayoutContainer page = getPageWithId(screenId);
        return page == null ? null : page.getContainedCellLayout();
    }

    /**
     * Makes page the left screen: screen 0, the first page.
     */
    public void addLeftScreen(View page) {
        screenIds.add(0, 0L);
        addView(page, 0);
    }

    /**
     * Takes the view of an item off the page it is on.
     */
    public void removeItemView(View view) {
        for (int page = 0; page < getChildCount(); page++) {
            ((CellLayoutContainer) getChildAt(page)).getContainedCellLayout().removeView(view);
        }
    }

    /**
     * Turns xy from the drag layer's coordinates into those of layout's cells.
     */
    public void mapToCellLayout(CellLayout layout, float[] xy) {
        int[] layoutAt = new int[2];
        layout.getShortcutAndWidgetContainer().getLocationInWindow(layoutAt);
        int[] layerAt = new int[2];
        ((Launcher) getContext()).getDragLayer().getLocationInWindow(layerAt);
        xy[0] -= layoutAt[0] - layerAt[0];
        xy[1] -= layoutAt[1] - layerAt[1];
    }

    /**
     * The cells of a desktop page on this screen, held in a Rect: left the cell width, top the
     * cell height, right and bottom the gaps between cells. orientation 0 is landscape, 1 portrait.
     */
    public static Rect getPageRect(Launcher launcher, int orientation) {
        DisplayMetrics metrics = launcher.getResources().getDisplayMetrics();
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        ProfileInfo grid = launcher.getDeviceProfile().profileInfo;
        // The pages end above the apps button's room.
        int room = launcher.getResources().getDimensionPixelSize(R.dimen.all_apps_button_room);
        return orientation == 1 ? new Rect(shorter / grid.numColumns, (longer - room) / grid.rowCount, 0, 0)
                : new Rect(longer / grid.numColumns, (shorter - room) / grid.rowCount, 0, 0);
    }

    /**
     * Adds child at info's cell of info's screen, making that screen's page first if needed.
     */
    public void addInScreen(View child, ItemInfo info) {
        CellLayoutContainer page = getPageWithId(info.screenId);
        if (page == null) {
            int index = 0;
            while (index < screenIds.size() && screenIds.get(index) < info.screenId) {
                index++;
            }
            CellLayout layout = new CellLayout(getContext());
            ProfileInfo grid = ((Launcher) getContext()).getDeviceProfile().profileInfo;
            layout.setGridSize(grid.numColumns, grid.rowCount);
            screenIds.add(index, info.screenId);
            addView(layout, index);
            page = layout;
        }
        CellLayout.CellLayoutParams lp = new CellLayout.CellLayoutParams(info.cellX, info.cellY, info.spanX, info.spanY);
        page.getContainedCellLayout().addViewToCellLayout(child, -1, Launcher.generateViewId(), lp, true);
    }

    /**
     * A navigation key on icon v focuses the icon CellGridHelper picks, turning the page when it
     * lies on another one; enter opens v, through the click listener of its inner text view.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.findViewById(R.id.icon).performClick();
            }
            return true;
        }
        if (!CellGridHelper.isNavigationKey(keyCode)) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        CellShortcutsContainer container = (CellShortcutsContainer) v.getParent();
        CellLayout layout = (CellLayout) container.getParent();
        int page = indexOfChild(layout);
        int next = CellGridHelper.resolveNextFocus(keyCode, layout.getCountX(), layout.getCountY(),
                CellGridHelper.buildOccupancyMatrix(layout), container.indexOfChild(v), page, getChildCount(),
                container.isReversed());
        View target = null;
        if (next >= 0) {
            target = container.getChildAt(next);
        } else if (next == -2 || next == -5) {
            target = CellGridHelper.findEdgeView(getShortcuts(page - 1), v, next);
        } else if (next == -9 || next == -10) {
            target = CellGridHelper.findEdgeView(getShortcuts(page + 1), v, next);
        } else if (next == -3 || next == -8 || next == -6 || next == -7) {
            // Previous page, next page, this page: its first item in cell order; -7 this page's
            // last one.
            CellLayout cells = ((CellLayoutContainer) getChildAt(next == -3 ? page - 1 : next == -8 ? page + 1 : page))
                    .getContainedCellLayout();
            int count = cells.getCountX() * cells.getCountY();
            for (int i = 0; i < count && target == null; i++) {
                int cell = next == -7 ? count - 1 - i : i;
                target = cells.getChildAt(cell % cells.getCountX(), cell / cells.getCountX());
            }
        }
        if (target != null) {
            snapToPage(indexOfChild((View) target.getParent().getParent()));
            target.requestFocus();
        }
        return true;
    }

    /**
     * The icons of packageName's app show its installation: a ring filled to level (0 to 100)
     * around the icon while installing; once finished the app's own icon, as the ring fades when
     * installed (level 100), at once when the install failed.
     */
    public void showInstallProgress(String packageName, int level, boolean finished) {
        for (int page = 0; page < getChildCount(); page++) {
            CellShortcutsContainer shortcuts = getShortcuts(page);
            for (int i = 0; i < shortcuts.getChildCount(); i++) {
                View child = shortcuts.getChildAt(i);
                if (!(child instanceof CompoundBubbleView) || !(child.getTag() instanceof ShortcutInfo)) {
                    continue;
                }
                CompoundBubbleView bubble = (CompoundBubbleView) child;
                ShortcutInfo info = (ShortcutInfo) child.getTag();
                Intent intent = info.getIntent();
                String itemPackage = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
                if (!packageName.equals(itemPackage)) {
                    continue;
                }
                if (finished) {
                    bubble.bindItem(info, LauncherCore.getInstance().getIconCache());
                    if (level < 100) {
                        continue;
                    }
                }
                Drawable icon = bubble.getIcon();
                PreloadDrawable preload = icon instanceof PreloadDrawable ? (PreloadDrawable) icon
                        : new PreloadDrawable(icon, getContext().getTheme());
                preload.setLevel(level);
                bubble.setIconDrawable(preload, bubble.getIconHeight());
                if (finished) {
                    preload.startProgressAnimation();
                }
            }
        }
    }

    /**
     * The icons of packageName's app, on the pages and in their folders, show it frozen (under
     * the ice cover, a tap unfreezing it first) or no longer.
     */
    public void setPackageFrozen(String packageName, boolean frozen) {
        for (int page = 0; page < getChildCount(); page++) {
            CellShortcutsContainer shortcuts = getShortcuts(page);
            for (int i = 0; i < shortcuts.getChildCount(); i++) {
                View child = shortcuts.getChildAt(i);
                List<View> items = child instanceof FolderIcon
                        ? ((FolderIcon) child).getFolder().getItemsInReadingOrder() : Collections.singletonList(child);
                for (View item : items) {
                    ShortcutInfo info = item.getTag() instanceof ShortcutInfo ? (ShortcutInfo) item.getTag() : null;
                    ComponentName cn = info != null ? info.getIntent().getComponent() : null;
                    if (cn != null && packageName.equals(cn.getPackageName())) {
                        info.frozen = frozen;
                        if (frozen) {
                            ((CompoundBubbleView) item).showCover();
                        } else {
                            ((CompoundBubbleView) item).hideCover();
                        }
                    }
                }
                child.invalidate();
            }
        }
    }

    private CellShortcutsContainer getShortcuts(int page) {
        return ((CellLayoutContainer) getChildAt(page)).getContainedCellLayout().getShortcutAndWidgetContainer();
    }

    /**
     * Takes away every page with its icons, for the desktop to be bound anew.
     */
    public void removeAllPages() {
        removeAllViews();
        screenIds.clear();
    }

    @Override
    public void snapToPage(int page) {
        super.snapToPage(page);
        ((Launcher) getContext()).onPageChanged(getCurrentPage());
    }

    /**
     * Shows the main desktop (screen 1), or the first page when there is none.
     */
    public void showMainPage() {
        snapToPage(Math.max(0, screenIds.indexOf(1L)));
    }

    /**
     * The free cells of layout as {x, y}, in row-major order. Without includeTrailing only the
     * holes before the last occupied cell count.
     */
    public static List<int[]> getEmptyCells(CellLayout layout, boolean includeTrailing) {
        List<int[]> empty = new ArrayList<>();
        int count = layout.getCountX() * layout.getCountY();
        int end = count;
        if (!includeTrailing) {
            end = 0;
            for (int i = 0; i < count; i++) {
                if (layout.getChildAt(i % layout.getCountX(), i / layout.getCountX()) != null) {
                    end = i + 1;
                }
            }
        }
        for (int i = 0; i < end; i++) {
            int x = i % layout.getCountX();
            int y = i / layout.getCountX();
            View child = layout.getChildAt(x, y);
            if (child == null) {
                empty.add(new int[]{x, y});
            }
        }
        return empty;
    }

    /**
     * Edit mode: the desktop's icons wiggle and show their edit badges, which open the icon menu.
     */
    public boolean isInEditMode() {
        return editMode;
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
        for (int page = 0; page < getChildCount(); page++) {
            CellShortcutsContainer shortcuts = getShortcuts(page);
            for (int i = 0; i < shortcuts.getChildCount(); i++) {
                if (shortcuts.getChildAt(i) instanceof Suspendable) {
                    Suspendable icon = (Suspendable) shortcuts.getChildAt(i);
                    if (edit) {
                        icon.suspend();
                    } else {
                        icon.resume();
                    }
                }
            }
        }
    }

    /**
     * The view on a page whose tag is tag, or null.
     */
    public View getViewForTag(Object tag) {
        for (int page = 0; page < getChildCount(); page++) {
            CellShortcutsContainer shortcuts = getShortcuts(page);
            for (int i = 0; i < shortcuts.getChildCount(); i++) {
                if (shortcuts.getChildAt(i).getTag() == tag) {
                    return shortcuts.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * The desktop's freeze icon, which opens the frozen apps, or null.
     */
    public View getFrozenView() {
        for (int page = 0; page < getChildCount(); page++) {
            CellShortcutsContainer shortcuts = getShortcuts(page);
            for (int i = 0; i < shortcuts.getChildCount(); i++) {
                Object tag = shortcuts.getChildAt(i).getTag();
                if (tag instanceof ItemInfo && ((ItemInfo) tag).itemType == ItemConstants.FREEZE_SHORTCUT_TYPE
                        && ItemConstants.FROZEN_KEY.equals(((ItemInfo) tag).itemKey)) {
                    return shortcuts.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * The folder opened over the workspace, or null.
     */
    public Folder getOpenFolder() {
        ViewGroup dragLayer = ((Launcher) getContext()).getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            if (dragLayer.getChildAt(i) instanceof Folder) {
                return (Folder) dragLayer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The view page is shown as, or null.
     */
    public View getScreenWrapper(CellLayoutContainer page) {
        return page == null ? null : page.getContainerView();
    }

    /**
     * Takes view off the page (or folder) it is on, if any.
     */
    public void removeWorkspaceItem(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Lays out layout again after its items changed.
     */
    public void updateCellLayout(CellLayout layout) {
        layout.requestLayout();
        layout.invalidate();
    }

    /**
     * Drops the pages after the main one that were left empty, as a reload would.
     */
    public void updateScreens() {
        for (int page = getChildCount() - 1; page >= 0; page--) {
            if (screenIds.get(page) > 1 && getShortcuts(page).getChildCount() == 0) {
                removeViewAt(page);
                screenIds.remove(page);
            }
        }
        updatePages();
    }

    /**
     * Keeps the page shown within the pages there are.
     */
    public void updatePages() {
        snapToPage(getCurrentPage());
    }

    /**
     * The cell {x, y} of the page shown that lies under (x, y), a point of the DragLayer; with
     * vacantOnly only a free cell counts. Null when there is none.
     */
    public int[] findDropTarget(View dragView, int x, int y, boolean vacantOnly) {
        if (getChildCount() == 0) {
            return null;
        }
        CellLayout layout = ((CellLayoutContainer) getChildAt(getCurrentPage())).getContainedCellLayout();
        CellShortcutsContainer shortcuts = layout.getShortcutAndWidgetContainer();
        int[] xy = new int[2];
        float scale = ((Launcher) getContext()).getDragLayer().computeOffset(shortcuts, xy, true);
        int[] cell = shortcuts.pointToCell((int) ((x - xy[0]) / scale), (int) ((y - xy[1]) / scale));
        if (cell[0] < 0 || cell[0] >= layout.getCountX() || cell[1] < 0 || cell[1] >= layout.getCountY()
                || (vacantOnly && layout.getChildAt(cell[0], cell[1]) != null)) {
            return null;
        }
        return cell;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    /**
     * A step of the drag d: a card over the left screen opens the row CustomWidgetManager picks.
     */
    public void onDragOver(DragObject d) {
        if (d.dragInfo instanceof AppWidgetInfo) {
            CustomWidgetManager.getInstance().resolveDropRow((Launcher) getContext(), getCurrentCellLayout(), d);
        }
    }

    private CellLayout getCurrentCellLayout() {
        return ((CellLayoutContainer) getChildAt(getCurrentPage())).getContainedCellLayout();
    }

    /**
     * A free cell of the page shown is under the finger; for a card, CustomWidgetManager's open
     * row of the left screen.
     */
    @Override
    public boolean acceptDrop(DragObject d) {
        if (d.dragInfo instanceof AppWidgetInfo) {
            return CustomWidgetManager.getInstance().canDropAt((Launcher) getContext(), getCurrentCellLayout(), d);
        }
        return findDropTarget(d.dragView, d.x, d.y, true) != null;
    }

    /**
     * Moves the dragged item to the free cell under the finger (a card to its open row) and
     * stores its new cell.
     */
    @Override
    public void onDrop(DragObject d) {
        int[] cell = d.dragInfo instanceof AppWidgetInfo ? CustomWidgetManager.getInstance().getInsertPosition(null)
                : findDropTarget(d.dragView, d.x, d.y, true);
        View view = getViewForTag(d.dragInfo);
        ItemInfo info = (ItemInfo) d.dragInfo;
        CellLayout layout = getCurrentCellLayout();
        if (view != null && view.getParent() == layout.getShortcutAndWidgetContainer()
                && layout.animateChildToPosition(view, cell[0], cell[1], 150, 0, true, true)) {
            LauncherModel.updateItemInfo(getContext(), info, info.container, info.screenId, cell[0], cell[1],
                    info.spanX, info.spanY);
        }
        ((Launcher) getContext()).getDragController().onDropCompleted(d);
    }
}
