/*
 * Feeds the all-apps RecyclerView grid from AppsModel's entry list, where each entry's viewType
 * picks one of three views: a blank section spacer (0), an app bubble (1) or the empty-search
 * layout (3). SectionSpanLookup gives bubbles one column, while other rows span the whole grid.
 * SectionDecoration paints each section's label inside a circle beside the section's first bubble
 * and adds spacing under rows. Spacers attaching or detaching, and labels drawn on screen, are
 * reported to the SectionListener, which must be set before views attach or draw. setColumnCount
 * must supply a nonzero count before drawing, because spans are sized from it and onDraw does
 * nothing while it is zero.
 */
package com.bridera.launcher.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.model.GridMetrics;
import com.bridera.launcher.ui.component.CompoundBubbleView;

import java.util.HashMap;
import java.util.List;

public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.ItemHolder> {
    private final Context context;
    private LayoutInflater inflater;
    private View.OnClickListener bubbleClickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnTouchListener touchListener;

    /**
     * Vertical room added between stacked labels; SectionDecoration's constructor sets it to the
     * circle diameter, and that constructor runs inside this adapter's constructor.
     */
    int sectionGap;
    /**
     * Width reserved beside the grid for labels. When it is not positive, onDraw paints no labels
     * at all; in RTL it moves the label x in from the right edge.
     */
    int startMargin;
    /**
     * Holds a copy of the caller's values, because Rect.set copies them, so later edits to the
     * passed Rect have no effect until setGridPadding runs again.
     */
    final Rect gridPadding = new Rect();
    /**
     * Used by SectionDecoration both to measure labels and to draw them.
     */
    Paint textPaint;

    /**
     * Mirrors the layout manager's span count; setColumnCount keeps the two equal.
     */
    int columnCount;
    boolean rtl;

    private String filterText;
    AppsModel appsModel;
    private SectionListener sectionListener;

    private SectionDecoration sectionDecoration;
    private SectionSpanLookup spanLookup;
    private GridLayoutManager layoutManager;

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(ItemHolder holder) {
        onHolderAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder) {
        onHolderDetached(holder);
    }

    public AllAppsAdapter(Context context, AppsModel appsModel,
                          View.OnTouchListener touchListener, View.OnClickListener bubbleClickListener, View.OnLongClickListener longClickListener) {
        final Resources res = context.getResources();

        this.context = context;
        this.appsModel = appsModel;
        this.bubbleClickListener = bubbleClickListener;
        this.touchListener = touchListener;
        this.longClickListener = longClickListener;

        // context must already be assigned here, because SectionDecoration's constructor reads
        // colors and sizes through it and also sets sectionGap.
        sectionDecoration = new SectionDecoration();
        spanLookup = new SectionSpanLookup();
        // Starts with a single span; setColumnCount later replaces it with the real column count.
        layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(spanLookup);

        startMargin = res.getDimensionPixelSize(R.dimen.all_apps_grid_view_start_margin);

        textPaint = new Paint();
        textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.all_apps_grid_section_text_size));
        textPaint.setColor(res.getColor(R.color.all_apps_grid_section_text_color));
        textPaint.setAntiAlias(true);
    }

    public void setSectionListener(SectionListener sectionListener){
        this.sectionListener = sectionListener;
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
        layoutManager.setSpanCount(count);
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void setGridPadding(Rect padding) {
        gridPadding.set(padding);
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView.ItemDecoration getSectionDecoration() {
        return sectionDecoration;
    }

    /**
     * Type 0 is a bare View whose only visible effect comes from decoration offsets. Type 1 is a
     * bubble wired to the three listeners given to the constructor. Type 3 is the inflated
     * empty-search layout, and any other type throws.
     */
    public AllAppsAdapter.ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        ItemHolder vh = null;
        switch (viewType) {
            case 0:
                vh = new ItemHolder(new View(parent.getContext()));
                break;
            case 1:
                CompoundBubbleView bubbleView = new CompoundBubbleView(context,1);
                bubbleView.setOnBubbleClickListener(bubbleClickListener);
                bubbleView.setOnLongClickListener(longClickListener);
                bubbleView.setOnTouchListener(touchListener);
                bubbleView.setFocusable(true);
                vh = new ItemHolder(bubbleView);
                break;
            case 3:
                inflater = LayoutInflater.from(parent.getContext());
                vh = new ItemHolder(inflater.inflate(R.layout.all_apps_empty_search, parent, false));
                break;
            default:
                throw new RuntimeException("Unexpected view type");
        }
        return vh;
    }

    /**
     * Only bubbles need binding; spacer and empty-search holders stay as created. The selected and
     * frozen flags are applied in both directions because holders are recycled and would otherwise
     * keep the previous app's look.
     */
    public void bindItemHolder(AllAppsAdapter.ItemHolder holder, int pos) {
        switch (holder.getItemViewType()) {
            case 1:
                List<AllAppsItems.ListEntry> items = appsModel.getItems();
                AllAppsItems.ListEntry iconInfo = items.get(pos);
                AppInfo appInfo = iconInfo.appInfo;
                CompoundBubbleView cbv = (CompoundBubbleView) holder.contentView;
                cbv.bindItemInfo(appInfo);
                if (appInfo.selected) {
                    cbv.setIconSelected(true);
                } else {
                    cbv.setIconSelected(false);
                }
                if (appInfo.frozen) {
                    cbv.showCover();
                } else {
                    cbv.hideCover();
                }
                if (appInfo.state == AppInfo.STATE_NORMAL) {
                    cbv.setEditModeIcon(null);
                }else if(appInfo.state == AppInfo.STATE_SELECTED){
                    cbv.setEditModeIcon(context.getResources().getDrawable(R.drawable.icon_selected));
                }
                // The bound AppInfo rides on the view as its tag, so code that receives the view
                // can find the app.
                cbv.setTag(appInfo);


                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty search shows exactly one row, the empty-search layout, whatever the model's
        // list holds.
        if (appsModel.isEmptySearch()) {
            return 1;
        } else {
            return appsModel.getItems().size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the model entry, so position must be inside
        // appsModel.getItems().
        List<AllAppsItems.ListEntry> items = appsModel.getItems();
        return items.get(position).viewType;
    }

    /**
     * Only section spacers are reported, by layout position. sectionListener is used without a
     * null check, so setSectionListener must run before the first attach.
     */
    public void onHolderAttached(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 0) {
            sectionListener.onSectionAttached(holder.getLayoutPosition());
        }
    }

    public void onHolderDetached(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 0) {
            sectionListener.onSectionDetached(holder.getLayoutPosition());
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public View contentView;

        public ItemHolder(View view) {
            super(view);
            contentView = view;
        }


    }

    /**
     * Reads appsModel, columnCount, rtl, startMargin and gridPadding from the enclosing adapter on
     * every pass, so changes to them show up on the next draw.
     */
    public class SectionDecoration extends RecyclerView.ItemDecoration {
        // Fields used to draw section header
        private HashMap<String, PointF> labelCache;
        private Rect labelBounds;
        private Paint circlePaint;
        private int preSectionWidth;
        private Rect sectionRect;
        private Rect tempRect;

        private GridMetrics gridMetrics;
        private int sectionItemHeight;
        /**
         * Bottom gap under the spacer at adapter position 0; every other spacer and every bubble
         * uses sectionItemHeight.
         */
        private int sectionFirstItemHeight;
        private int circleDiameter;

        SectionDecoration() {
            labelCache = new HashMap<>();
            labelBounds = new Rect();
            circlePaint = new Paint();
            sectionRect = new Rect();
            tempRect = new Rect();
            preSectionWidth = LauncherApplication.getContext().getResources().getDimensionPixelSize(R.dimen.all_apps_pre_section_width);

            gridMetrics = LauncherCore.getInstance().getDeviceProfile().gridMetrics;
            // The circle equals the grid cell minus its padding; for example, cellSize 72 and
            // padding 12 give a 60 px circle.
            circleDiameter = gridMetrics.cellSize - gridMetrics.padding;
            // Labels of sections sharing a row stack one circle apart.
            sectionGap = circleDiameter;
            circlePaint.setColor(context.getResources().getColor(R.color.all_apps_grid_index_circle_color));
            circlePaint.setAntiAlias(true);
            sectionItemHeight = context.getResources().getDimensionPixelSize(R.dimen.all_apps_grid_section_item_height);
            sectionFirstItemHeight = context.getResources().getDimensionPixelSize(R.dimen.all_apps_grid_section_item_1_height);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // columnCount is a divisor further down, so a zero count must stop here.
            if (appsModel.isEmpty() || columnCount == 0) return;

            List<AllAppsItems.ListEntry> items = appsModel.getItems();

            boolean hasHeaderOrFooter = startMargin > 0;
            String lastSectionName = null;
            int lastSectionLabelY = 0;
            // Height of the previous circle plus sectionGap; zero means no label has been drawn
            // yet this pass, which disables the overlap push-down.
            int lastCircleHeight = 0;

            // Reset the listener's sections before drawing them again
            sectionListener.onSectionsReset();

            // i indexes attached child views, not adapter positions.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);

                ItemHolder holder = (ItemHolder) parent.getChildViewHolder(child);
                if (!isVisibleHolder(holder, child, items)) {
                    continue;
                }

                // Drawing starts only at a leading bubble: the first child on screen, or a bubble
                // right after a spacer. Header spacers of kind 2 or 3 are skipped.
                if (isSectionHeader(holder, items) || !hasHeaderOrFooter || !isLeadingItem(holder, i, items)) {
                    continue;
                }

                // Twice the child's top padding is counted as part of the label height.
                int topMargin = child.getPaddingTop() * 2;
                int pos = holder.getPosition();
                AllAppsItems.ListEntry item = items.get(pos);
                AllAppsItems.SectionInfo section = item.section;
                lastSectionName = item.label;

                // j only bounds the walk to the section's remaining entries; pos is the adapter
                // position actually read, and it advances one entry per step.
                for (int j = item.indexInSection; j < section.itemCount; j++) {
                    AllAppsItems.ListEntry current = items.get(pos);
                    String sectionName = current.label;
                    if (current.section != section) {
                        break;
                    }
                    if (j > item.indexInSection && sectionName.equals(lastSectionName)) {
                        // Skip already drawn labels
                        pos++;
                        continue;
                    }

                    // Measure the label
                    PointF f = measureLabel(sectionName);
                    int labelHeight = (int) (topMargin + f.y);
                    // In LTR the base x is the left grid padding; in RTL it is the far side minus
                    // the start margin. Adding (circleDiameter - width) / 2 centers the text, so a
                    // 60 px circle and 20 px text give a 20 px inset.
                    int labelX = (int) ((rtl ? parent.getWidth() - gridPadding.left - startMargin : gridPadding.left)
                            + (circleDiameter - f.x) / 2);

                    int top = child.getTop();
                    int offset = ((CompoundBubbleView) child).getIconPaddingTop() + top;
                    // Centers the baseline in the circle band below the icon's top padding: offset
                    // 100, labelHeight 30 and circleDiameter 60 give 100 + 30 + 15 = 145.
                    int labelY = offset + labelHeight + (circleDiameter - labelHeight) / 2;

                    int firstItemIndex = items.get(pos).indexInSection;
                    // Finds the entry that starts the next grid row, capped at the list end; for
                    // example, pos 10, 4 columns and indexInSection 5 give 10 + 4 - 1 = 13.
                    int lastIndex = Math.min((items.size() - 1), pos + columnCount - firstItemIndex % columnCount);
                    boolean isLastSection = !sectionName.equals(items.get(lastIndex).label);
                    // When the same label continues into the next row, the baseline is kept at no
                    // less than labelHeight so the text never rises above the top.
                    if (!isLastSection) {
                        labelY = Math.max(labelHeight, labelY);
                    }
                    // An overlapping label is pushed to exactly lastSectionLabelY +
                    // lastCircleHeight; for example, a previous baseline of 145 with 20 + 60 = 80
                    // moves a 160 baseline to 225.
                    if (lastCircleHeight > 0 && labelY <= lastSectionLabelY + lastCircleHeight) {
                        labelY += lastSectionLabelY - labelY + lastCircleHeight;
                    }

                    // Draw the section header
                    int centerX = (int) f.x / 2;
                    // The center works out to the base x plus half the diameter, and it sits half
                    // the text height above the baseline, so the text is centered in the circle.
                    canvas.drawCircle(labelX + centerX, labelY - (int) f.y / 2, circleDiameter / 2, circlePaint);
                    canvas.drawText(sectionName, labelX, labelY, textPaint);

                    lastSectionName = sectionName;
                    lastSectionLabelY = labelY;
                    lastCircleHeight = (int) (f.y + sectionGap);

                    // Only labels whose baseline falls strictly inside the RecyclerView count as
                    // shown, and each one reports its section's first entry position.
                    if (labelY < parent.getHeight() && labelY > 0) {
                        sectionListener.onSectionAttached(item.section.firstEntry.position);
                    }


                    pos++;
                }

                // Skip the remaining children of this section
                i += section.itemCount - item.indexInSection;
            }
        }

        /**
         * Adds only a bottom inset: spacers get sectionFirstItemHeight at position 0 and
         * sectionItemHeight elsewhere, bubbles get sectionItemHeight, and other types leave
         * outRect as passed in.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildPosition(view);
            AllAppsItems.ListEntry listEntry = appsModel.getItems().get(itemPosition);
            if (listEntry.viewType == 0) {
                if (itemPosition == 0) {
                    outRect.set(0, 0, 0, sectionFirstItemHeight);
                } else {
                    outRect.set(0, 0, 0, sectionItemHeight);
                }
            } else if (listEntry.viewType == 1) {
                outRect.set(0, 0, 0, sectionItemHeight);
            }

        }


        /**
         * Measures a section label.
         */
        private PointF measureLabel(String label) {
            // Width comes from measureText and height from the glyph bounds; the result is cached
            // per label string, so each distinct label is measured once.
            PointF labelSize = labelCache.get(label);
            if (labelSize == null) {
                textPaint.getTextBounds(label, 0, label.length(), labelBounds);
                labelSize = new PointF(textPaint.measureText(label), labelBounds.height());
                labelCache.put(label, labelSize);
            }
            return labelSize;
        }

        /**
         * Rejects children that are being removed, that have no holder, or whose position lies
         * outside the model's list, such as a holder with no position.
         */
        private boolean isVisibleHolder(ItemHolder holder, View child, List<AllAppsItems.ListEntry> items) {
            boolean childIsRemoved = ((GridLayoutManager.LayoutParams) child.getLayoutParams()).isItemRemoved();
            if (childIsRemoved) return false;
            if (holder == null) return false;
            int pos = holder.getPosition();
            if (pos < 0 || pos >= items.size()) return false;
            return true;
        }

        /**
         * Returns whether the holder's item is a section item.
         */
        private boolean isSectionHeader(ItemHolder holder, List<AllAppsItems.ListEntry> items) {
            // Only spacer entries of kind 2 or 3 count; bubbles and spacers of other kinds do not.
            int pos = holder.getPosition();
            return items.get(pos).viewType == 0 &&
                    (items.get(pos).kind == 2 ||
                            items.get(pos).kind == 3);
        }

        /**
         * postion is the child index from onDraw, so a bubble that is first on screen counts as
         * leading even mid-section. Otherwise the model entry before it must be a spacer, and
         * non-bubbles never lead.
         */
        private boolean isLeadingItem(ItemHolder holder, int postion, List<AllAppsItems.ListEntry> items) {
            int pos = holder.getPosition();
            if (items.get(pos).viewType == 1) {
                return postion == 0 || items.get(pos - 1).viewType == 0;
            }
            return false;

        }
    }

    /**
     * Bubbles and type 2 take one column, while spacers, the empty-search view and positions past
     * the list span the full columnCount.
     */
    public class SectionSpanLookup extends GridLayoutManager.SpanSizeLookup {

        public SectionSpanLookup() {
            super();
            // Span indexes are cached, so answers for a position must stay the same until the
            // layout manager's span cache is invalidated.
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public int getSpanSize(int position) {
            if (appsModel.isEmptySearch()) {
                return columnCount;
            }

            if (position < appsModel.getItems().size()) {
                int viewType = appsModel.getItems().get(position).viewType;
                switch (viewType) {
                    case 1:
                    case 2:
                        return 1;
                    default:
                        return columnCount;
                }
            }
            return columnCount;
        }
    }

    /**
     * onSectionsReset opens each decoration pass, onSectionAttached is called for each attached
     * spacer and each on-screen label, and onSectionDetached when a spacer leaves.
     */
    interface SectionListener {
        void onSectionAttached(int position);

        void onSectionDetached(int position);

        void onSectionsReset();
    }

}
