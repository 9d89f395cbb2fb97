/*
 * Shows a two-row grid of recent contacts or apps, chosen by the widgetStyle attribute. The
 * constructor picks a data source for the style. Loading starts when the user taps the open
 * button, or on inflate once an earlier bind succeeded. LOAD_CONTACTS runs the source's
 * onContactsLoaded on a background executor to fill the shared contacts list, then posts
 * BIND_CONTACTS, which lays out one bubble per item. Both steps hold contactsLock, so binding
 * never reads a list that is still being filled. CustomWidgetManager keeps the expanded state for
 * each style.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.res.Styleable;
import com.bridera.launcher.thread.BackgroundExecutor;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CompoundBubbleView;
import com.bridera.support.locator.PrefsRegistry;

import java.util.ArrayList;
import java.util.List;

public class CommonCustomWidgetView extends LinearLayout {

    /**
     * Set after a bind that found items and cleared after one that found none; onFinishInflate
     * checks it to decide whether to load without a tap.
     */
    private static final String KEY_READ_CONTACTS_LOG = "KEY_READ_CONTACTS_LOG";
    private int widgetStyle;
    private int columns;
    private Launcher launcher;
    private LauncherCommonPrefs settings;
    private LinearLayout contactTapLine;
    private CellLayout contentLayout;
    private ImageView openContactsButton;
    private RelativeLayout titleLine;
    private RelativeLayout arrowLine;
    private ImageView arrowIcon;
    private List<ItemInfo> contacts = new ArrayList<>();
    private boolean expanded = false;
    private Context context;
    private ContactsListener adapter;
    public interface ContactsListener{
        /**
         *
         *@param contacts 联系人列表
         */
        void onContactsLoaded(List<ItemInfo> contacts);
        /**
         * 绑定BubbleView
         *@param bubble Bubble View
         *@param info iteminfo
         */
        void onBubbleBound(CompoundBubbleView bubble, ItemInfo info);
    }

    public CommonCustomWidgetView(Context context) {
        this(context, null);
    }

    public CommonCustomWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonCustomWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        launcher = (Launcher) context;
        // Grid width in cells from the device profile; bindContacts wraps items into rows of this
        // many.
        columns = launcher.getDeviceProfile().profileInfo.numColumns;
        settings = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CommonCustomWidgetView, defStyle,0);
        widgetStyle = typedArray.getInteger(R.styleable.CommonCustomWidgetView_widgetStyle,-1);
        typedArray.recycle();
        // A missing attribute yields -1, which, like any value other than 0, selects
        // WidgetListProvider; 0 selects RecentContactsPresenter.
        if(widgetStyle == 0){
            // Field initializers run before the constructor body, so handler is already set here
            // even though it is declared further down.
            adapter = new RecentContactsPresenter(context,handler);
        }else {
            adapter = new WidgetListProvider(context,handler);
        }
        // The cast requires each source to implement OnAttachStateChangeListener; the source then
        // receives this view's attach and detach callbacks.
        addOnAttachStateChangeListener((OnAttachStateChangeListener) adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reads the expanded flag stored for this style in CustomWidgetManager instead of starting
        // collapsed.
        expanded = CustomWidgetManager.getInstance().isExpanded(widgetStyle);
        contactTapLine = (LinearLayout)findViewById(R.id.contact_tap_line);
        openContactsButton = (ImageView)findViewById(R.id.open_contacts);
        openContactsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing any pending load first means repeated taps queue at most one
                // LOAD_CONTACTS.
                handler.removeMessages(LOAD_CONTACTS);
                handler.sendEmptyMessage(LOAD_CONTACTS);
            }
        });
        titleLine = (RelativeLayout)findViewById(R.id.title_line);
        ((TextView)findViewById(R.id.re_pop_name)).setText(getResources().getString(widgetStyle == 0 ? R.string.recently_people : R.string.recently_app));
        arrowLine = (RelativeLayout)titleLine.findViewById(R.id.arrow_line);
        arrowIcon = (ImageView)titleLine.findViewById(R.id.arrow_icon);
        arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_down_36));
        arrowLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                CustomWidgetManager.getInstance().setExpanded(launcher, arrowIcon, widgetStyle, expanded);
            }
        });
        setupGrid();
        if (settings.getBoolean(KEY_READ_CONTACTS_LOG, false)) {
            handler.removeMessages(LOAD_CONTACTS);
            handler.sendEmptyMessage(LOAD_CONTACTS);
        }
    }

    private void setupGrid() {
        contentLayout = (CellLayout) findViewById(R.id.custom_widget_content);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.custom_widget_cell_icon_size);
        int iconPadding = getResources().getDimensionPixelOffset(R.dimen.custom_widget_cell_icon_drawable_padding);
        int iconTextSize = getResources().getDimensionPixelSize(R.dimen.custom_widget_cell_icon_text_size);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.custom_widget_cell_icon_bottom);
        Paint textPaint = new Paint();
        textPaint.setTextSize(iconTextSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Text height is the full font box, bottom minus top, rounded up; icon 48 px, padding 4
        // px, text box 16.3 px rounded to 17, and bottom 6 px give a 75 px cell.
        int textHeight = (int)Math.ceil(fontMetrics.bottom - fontMetrics.top);
        int cellHeight = iconSize + iconPadding + textHeight + bottomPadding ;//计算出cell的高度

        int vGap = getResources().getDimensionPixelOffset(R.dimen.custom_widget_item_vertical_gap);
        contentLayout.setCellDimensions(-1, cellHeight, 0, vGap);
        contentLayout.setGridSize(columns, 2);//两行
    }

    private static final int LOAD_CONTACTS = 1;
    /**
     * Created without a looper, so it uses the looper of the thread that builds the view, where
     * BIND_CONTACTS then touches views.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOAD_CONTACTS:
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The source fills contacts on the executor thread under contactsLock;
                            // BIND_CONTACTS takes the same lock, so binding waits until filling is
                            // done.
                            synchronized (contactsLock){
                                adapter.onContactsLoaded(contacts);
                            }
                            handler.removeMessages(BIND_CONTACTS);
                            handler.sendEmptyMessage(BIND_CONTACTS);
                        }
                    },"WidgetProvider");
                    break;
                case BIND_CONTACTS:
                    synchronized (contactsLock){
                       bindContacts();
                    }
                    break;
            }
        }
    };
    private Object contactsLock = new Object();

    private void bindContacts() {
        // Style 0 counts as loaded when the static ContactLoader.contactsLoaded flag is set, even
        // with an empty list; other styles need at least one item.
        if(widgetStyle == 0 ? ContactLoader.contactsLoaded : contacts.size() > 0){
            settings.putBoolean(KEY_READ_CONTACTS_LOG,true);
            contactTapLine.setVisibility(GONE);
            contentLayout.setVisibility(VISIBLE);
            titleLine.setVisibility(VISIBLE);

            // The arrow appears only when items overflow one row: with 4 columns, 5 items show it,
            // while 4 items hide it and collapse an expanded widget.
            if (columns < contacts.size()) {
                arrowLine.setVisibility(VISIBLE);
            } else {
                arrowLine.setVisibility(GONE);
                if (expanded) {
                    expanded = false;
                    if (launcher.getWorkspace() != null) {
                        CustomWidgetManager.getInstance().setExpanded(launcher, arrowIcon, widgetStyle, expanded);
                    }
                }
            }
            contentLayout.removeAllViews();
            int count = contacts.size();

            for(int i = 0;i<count;i++){
                ItemInfo info = contacts.get(i);
                // Items fill row by row, so with 4 columns, index 5 goes to column 1, row 1.
                int column = i % columns;
                int row = i / columns;
                info.cellX = column;
                info.cellY = row;
                info.spanY = 1;
                info.spanX = 1;
                CompoundBubbleView bubble = new CompoundBubbleView(launcher, 3);
                bubble.setCompoundDrawablePadding((int)Math.ceil(getResources().getDimensionPixelOffset(R.dimen.custom_widget_cell_icon_drawable_padding)));
                bubble.setOnClickListener(launcher);
                if(info.frozen){
                    bubble.showCover();
                }else {
                    bubble.hideCover();
                }
                adapter.onBubbleBound(bubble,info);
                CellLayout.CellLayoutParams lp = new CellLayout.CellLayoutParams(column, row, 1, 1);
                lp.cellX = column;
                lp.cellY = row;
                contentLayout.addViewToCellLayout(bubble, -1, launcher.getViewIdForItem(info), lp, true);
            }
            contentLayout.requestLayout();
        }else {
            // On failure it shows a toast, clears the preference so the next inflate waits for a
            // tap, and shows the tap line in place of the grid.
            Toast.makeText(launcher, context.getResources().getString(widgetStyle == 0 ? R.string.no_contacts_toast : R.string.no_recent_apps_toast), Toast.LENGTH_SHORT).show();
            settings.putBoolean(KEY_READ_CONTACTS_LOG,false);
            contactTapLine.setVisibility(VISIBLE);
            contentLayout.setVisibility(GONE);
            titleLine.setVisibility(GONE);
        }

    }

    private static final int BIND_CONTACTS = 2;
}
