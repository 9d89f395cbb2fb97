/*
 * Draws a vertical strip of index entries (letters, or a "new" or "recent" icon) along the right
 * edge of the host and turns touches on them into jumps to list sections. updateIndexInfos lays
 * out one entry per item the host returns from getScrollBarDatas, storing each entry's draw point
 * and touch rectangle in indexInfos. onDraw paints those entries, highlighting the one whose first
 * app the MatchTracker reports as current; scroll callbacks feed that tracker. Touch down and
 * release look up the entry under the finger and report its position to the host, so layout must
 * run before touches or drawing show anything.
 */
package com.bridera.launcher.ui.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.bridera.launcher.R;
import com.bridera.launcher.allapps.AllAppsItems;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.support.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Fast-scroll index bar drawn beside the all-apps list.
 */
public class FastScrollIndexBar extends AbstractIndexBar {
    private List<IndexInfo> indexInfos = new ArrayList<IndexInfo>();
    private Paint textPaint = new Paint();
    private Paint selectedTextPaint = new Paint();

    private Paint dimIconPaint = new Paint();
    private Paint iconPaint = new Paint();

    /**
     * Decoded once in the constructor; both icons are drawn as iconSize squares, where iconSize is
     * the width of newIcon.
     */
    private Bitmap newIcon;
    private Bitmap recentIcon;
    
    private int iconSize;

    private int indexBarWidth;
    private float indexTextSize;

    private float paddingRight;

    private int responsePadding;

    private int topMargin;

    private int singleMaxHeight;

    private Rect srcRect = new Rect();
    private Rect destRect = new Rect();
    private Rect textBounds = new Rect();

    /**
     * Receives the page-scroll and scroll-state callbacks so drawing can ask which section is
     * current.
     */
    private MatchTracker sectionHelper = new MatchTracker();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FastScrollIndexBar(IndexHost host, Resources resources) {
        super(host, resources);

        indexBarWidth = resources.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_width);
        indexTextSize = resources.getDimension(R.dimen.all_apps_index_text_size);
        paddingRight = resources.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_padding_right);
        responsePadding = resources
                .getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_response_padding);
        topMargin = resources.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_top_margin);
        singleMaxHeight = resources.getDimensionPixelSize(R.dimen.container_fastscroll_index_bar_single_max_height);
        textPaint.setColor(resources.getColor(R.color.all_apps_grid_index_text_color));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(indexTextSize);

        selectedTextPaint.setColor(Color.WHITE);
        selectedTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setTextSize(indexTextSize + 2);

        // 0.3 × 255 truncates to 76, so unselected icons are drawn at about 30% opacity while
        // iconPaint keeps full opacity.
        dimIconPaint.setAlpha((int)(0.3f * 255));

        // Decoded from the application context's resources, not from the resources passed in.
        newIcon  = BitmapFactory.decodeResource(LauncherApplication.getContext().getResources(), R.drawable.icon_new_36);
        recentIcon  = BitmapFactory.decodeResource(LauncherApplication.getContext().getResources(), R.drawable.icon_recent_36);
        
        iconSize = newIcon.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawIndexItems(canvas);
    }

    @Override
    protected boolean onItemDown(int x, int y) {
        // Returns true and reports a press only when the touch lands inside an entry's touch
        // rectangle; otherwise it reports no hit.
        IndexInfo info = findIndexInfo(x, y);
        if (info != null) {
            host.onIndexTouched(info.position, true);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected String onItemRelease(MotionEvent event, int x, int timeGap, int y) {
        // The second argument to onIndexTouched separates release (false) from press (true); the
        // returned letter is null when the finger is released outside every entry.
        IndexInfo info = findIndexInfo(x, y);
        if (info != null) {
            host.onIndexTouched(info.position, false);
            return info.letter;
        } else {
            return null;
        }
    }

    @Override
    protected void onReset() {
    }

    /**
     * Linear scan returning the first entry whose rectangle contains the point. Rows start
     * singleHeight apart and are singleHeight tall, so they don't overlap vertically.
     */
    private IndexInfo findIndexInfo(int x, int y) {
        for (int i = 0; i < indexInfos.size(); i++) {
            if (indexInfos.get(i).bounds.contains(x, y)) {
                return indexInfos.get(i);
            }
        }

        return null;
    }

    @Override
    protected boolean hasIndexAt(int x, int y) {
        return findIndexInfo(x, y) != null;
    }

    @Override
    public void onPageScrolled(int position) {
        sectionHelper.onPageScrolled(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        sectionHelper.onScrollStateChanged(state);
    }

    @Override
    public void onScrollIdle() {
        sectionHelper.onScrollIdle();
    }

    private void drawIndexItems(Canvas canvas) {

        int size = indexInfos.size();
        Logger.debug("RecycleViewScrollIndexBar", "mIndexInfoList.size():" + indexInfos.size());
        for (int i = 0; i < size; i++) {
            IndexInfo info = indexInfos.get(i);
            String indexStr = info.letter;
            int x = info.x;
            int y = info.y;
            // An entry is highlighted when its section's first app position is the tracker's
            // current one.
            boolean selected = sectionHelper.isCurrent(info.item.firstApp.position);
            if (info.iconType != 0)  {
                // The source rectangle always covers the whole of newIcon, even when recentIcon is
                // drawn.
                srcRect.left = 0;
                srcRect.right = newIcon.getWidth();
                srcRect.top = 0;
                srcRect.bottom = newIcon.getHeight();
                // Icons are centred horizontally on the entry's x and hang down from its y.
                destRect.left = x - iconSize / 2;
                destRect.top = y ;
                destRect.right = destRect.left + iconSize;
                destRect.bottom = destRect.top + iconSize;
                if (info.iconType == 1) {
                    if (selected) {
                        canvas.drawBitmap(newIcon, srcRect, destRect, iconPaint);
                    } else {
                        canvas.drawBitmap(newIcon, srcRect, destRect, dimIconPaint);
                    }
                } else if (info.iconType == 2){
                    if (selected) {
                        canvas.drawBitmap(recentIcon, srcRect, destRect, iconPaint);
                    } else {
                        canvas.drawBitmap(recentIcon, srcRect, destRect, dimIconPaint);
                    }
                }
            } else {
                // Height is measured from the first character only, so the title must be
                // non-empty. Adding it to y turns the row top into a text baseline, so the glyph
                // sits just below the row start. The selected paint is 2 px larger but shares this
                // baseline.
                textPaint.getTextBounds(indexStr, 0, 1, textBounds);
                if (selected) {
                    canvas.drawText(indexStr, x, textBounds.height() + y, selectedTextPaint);
                } else {
                    canvas.drawText(indexStr, x, textBounds.height() + y, textPaint);
                }
            }
        }
    }

    @Override
    public void updateIndexInfos() {

        Logger.debug("RecycleViewScrollIndexBar", "onUpdateDatas():");
        // Each element is cast to AllAppsItems.AppListItem below; a null or empty result leaves
        // the previous entries in place.
        List scrollBarDatas = (List) host.getScrollBarDatas();

        int singleHeight = 0;
        // Example: measured height 1040 with topMargin 40 gives 1000; with 20 items singleHeight
        // is 50, then capped at singleMaxHeight.
        int height = host.getMeasuredHeight() - topMargin;
        if (scrollBarDatas != null && scrollBarDatas.size() != 0) {
            singleHeight = height / scrollBarDatas.size();
        }

        Logger.debug("RecycleViewScrollIndexBar", "raw singleHeight:" + singleHeight);
        singleHeight = Math.min(singleMaxHeight, singleHeight);
        String indexStr;
        int x, y;
        Rect rect;

        int size = scrollBarDatas != null ? scrollBarDatas.size() : 0;

        if (size > 0) {
            indexInfos.clear();
        }

        for (int i = 0; i < size; ++i) {
            indexStr = ((AllAppsItems.AppListItem)scrollBarDatas.get(i)).title;

            // The label is centred in a bar of indexBarWidth that ends paddingRight from the
            // host's right edge. With width 1080, bar 40, padding 10 and a 12 px text, x = 1080 −
            // 40 − 10 + (20 − 6) = 1044.
            x = (int)(host.getMeasuredWidth() - indexBarWidth - paddingRight + (indexBarWidth / 2 - textPaint
                    .measureText(indexStr) / 2));
            // Rows stack from topMargin, so row 3 with singleHeight 50 starts at y = 40 + 150 =
            // 190.
            y = topMargin + i * singleHeight;
            rect = new Rect();
            // The touch rectangle starts at the text's x, not the bar's left edge, and is widened
            // by responsePadding on both sides to make small labels easier to hit.
            rect.left = x - responsePadding;
            rect.right = rect.left + indexBarWidth + 2 * responsePadding;
            rect.top = y;
            rect.bottom = y + singleHeight;
            IndexInfo info = new IndexInfo();
            info.x = x;
            info.y = y;
            info.bounds = rect;
            info.letter = indexStr;
            // The list index, not the item's app position, is what onIndexTouched receives.
            info.position = i;
            info.item = ((AllAppsItems.AppListItem)scrollBarDatas.get(i));
            info.iconType = ((AllAppsItems.AppListItem)scrollBarDatas.get(i)).iconType;
            indexInfos.add(info);
        }
        // Only the bar's area is redrawn after the layout changes.
        host.invalidate(this.barBounds);
    }

    /**
     * Layout info of a single index entry: position, touch bounds and label.
     */
    private static class IndexInfo {
        /**
         * Touch rectangle, tested by findIndexInfo.
         */
        Rect bounds;
        String letter;
        /**
         * Text or icon anchor: x is the left of the centred text (or the icon's centre), and y is
         * the row top.
         */
        int x;
        int y;
        int position;
        AllAppsItems.AppListItem item;
        //0:letter 1:new 2:recent
        int iconType;
    }

}
