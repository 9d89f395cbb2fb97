/*
 * Picker page that keeps two lists: apps is everything shown, and chosenApps holds the checked
 * apps in the order they were tapped. A grid tap toggles membership and redraws; confirm hands the
 * listener a copy of chosenApps, and cancel only notifies it. updateApps and clear both reset the
 * selection. onFinishInflate wires the grid and buttons, so the layout must contain those ids.
 */
package com.bridera.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker page: a grid of apps that the user checks and unchecks, with cancel and confirm buttons.
 * Confirm hands back the checked apps in the order they were checked. Root of app_chosen_layout.
 */
public class ChosenAppsContainerView extends LinearLayout {

    public interface ChosenAppsListener {
        void onChosenAppsConfirmed(List<AppInfo> chosenAll);

        void onChosenAppsCancelled();
    }

    /**
     * These lists are changed in place and never replaced, so the adapter always reads the current
     * contents.
     */
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * Membership goes through List.remove and contains, which match by AppInfo.equals.
     */
    private List<AppInfo> chosenApps = new ArrayList<>();
    private ChosenAppsListener listener;
    private AppsAdapter adapter = new AppsAdapter();

    public ChosenAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        GridView grid = (GridView) findViewById(R.id.chosen_apps_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = apps.get(position);
                // remove returns true when the app was checked, which unchecks it; otherwise the
                // app is appended at the end. For example, tapping B, A, B, C leaves [A, C].
                if (!chosenApps.remove(app)) {
                    chosenApps.add(app);
                }
                // Redrawing makes the check marks follow the new selection.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.chosen_apps_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, both buttons do nothing.
                if (listener != null) {
                    listener.onChosenAppsCancelled();
                }
            }
        });
        findViewById(R.id.chosen_apps_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A copy is passed, so later taps or a clear() do not change the list the
                    // listener got.
                    listener.onChosenAppsConfirmed(new ArrayList<>(chosenApps));
                }
            }
        });
    }

    /**
     * Shows these apps, none checked.
     */
    public void updateApps(List<AppInfo> appInfos) {
        apps.clear();
        // The elements are copied in, so later changes to the caller's list do not reach the grid.
        apps.addAll(appInfos);
        chosenApps.clear();
        adapter.notifyDataSetChanged();
    }

    public void setChosenAppsReturnListener(ChosenAppsListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike updateApps, this leaves the grid empty.
     */
    public void clear() {
        apps.clear();
        chosenApps.clear();
        adapter.notifyDataSetChanged();
    }

    private class AppsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_chosen_item, parent, false);
            }
            AppInfo app = apps.get(position);
            ((ImageView) convertView.findViewById(R.id.chosen_app_icon)).setImageBitmap(app.icon);
            ((TextView) convertView.findViewById(R.id.chosen_app_title)).setText(app.title);
            // INVISIBLE rather than GONE keeps the mark's space, so checked and unchecked rows lay
            // out the same.
            convertView.findViewById(R.id.chosen_app_check)
                    .setVisibility(chosenApps.contains(app) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
