/*
 * Backs a list of widget rows on an edit screen. Each row shows the span and label with an icon,
 * and clicking its delete control hands the row's provider info to the OnWidgetClickListener. When
 * built with hideDeleteButton, the delete control is gone and a click anywhere on the row does the
 * same. The context must be a Launcher, whose inflater, resources and package manager the adapter
 * uses.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCore;
import com.bridera.launcher.model.IconCache;
import com.bridera.launcher.util.BitmapCompressor;

import java.util.ArrayList;

public class WidgetEditAdapter extends BaseAdapter{

    private ArrayList<WidgetItem> items = new ArrayList<WidgetItem>();
    private IconCache iconCache;
    private boolean hideDeleteButton;
    private OnWidgetClickListener listener;
    private Launcher launcher;

    public WidgetEditAdapter(Context context, boolean hideDeleteButton, OnWidgetClickListener listener) {
        // The cast fails unless the context passed in is a Launcher.
        launcher = (Launcher)context;
        this.hideDeleteButton = hideDeleteButton;
        iconCache = LauncherCore.getInstance().getIconCache();
        this.listener = listener;
    }

    /**
     * Copies the references into the adapter's own list, so items must not be null. The adapter
     * does not call notifyDataSetChanged, so the caller must refresh the view.
     */
    public void setItems(ArrayList<WidgetItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = launcher.getInflater().inflate(R.layout.widgets_edit_item, null, false);
            holder.nameView = (TextView)convertView.findViewById(R.id.widget_name);
            holder.iconView = (ImageView)convertView.findViewById(R.id.widget_icon);
            holder.deleteButton = (FrameLayout)convertView.findViewById(R.id.delete_btn_line);
            // The delete button is hidden only at inflation. hideDeleteButton never changes after
            // construction, so recycled rows keep the same state.
            if (hideDeleteButton) {
                holder.deleteButton.setVisibility(View.GONE);
                convertView.findViewById(R.id.delete_btn_line).setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }
        holder = (ViewHolder)convertView.getTag();
        final ViewHolder fHolder = holder;
        if (items != null && items.size() > 0) {

            WidgetItem item = items.get(position);

            // Example: spanX 2, spanY 1 and label "Clock" show "(2 x 1)Clock", with no space
            // before the label.
            holder.nameView.setText("(" + item.spanX + " x " + item.spanY + ")"
                    + item.label);
            holder.iconView.setImageDrawable(launcher.getResources().getDrawable(R.drawable.icon_photo_72));
            // data is set on every bind, so a recycled row reports its current item when clicked.
            holder.data = item.providerInfo;

            Drawable icon = null;
            // Entries not marked visible use the owning app's icon from PackageManager, except on
            // slow devices; if that package is not found the icon stays null. All other entries
            // ask the provider info for its icon through the IconCache.
            if (!item.visible && !BitmapCompressor.isSlowDevice()) {
                try {
                    icon = launcher.getPackageManager().getApplicationIcon(item.providerInfo.provider.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                }
            } else {
                icon= item.providerInfo.getIcon(launcher, iconCache);
            }

            holder.iconView.setImageDrawable(icon);
            // The listener reads fHolder.data when clicked, not when bound, and fHolder is the
            // holder tied to this view.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(fHolder.data);
                    }
                }
            });
            // The delete control is GONE only when hideDeleteButton hid it at inflation, so only
            // then does the whole row take the click.
            if (View.GONE == holder.deleteButton.getVisibility()) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(fHolder.data);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setItems.
        return position;
    }

    private class ViewHolder {
        TextView nameView;

        ImageView iconView;

        FrameLayout deleteButton;

        Object data;
    }

    public interface OnWidgetClickListener {
        void onItemClick(Object info);
    }
}
