/*
 * Fragment that shows the apps eligible for freezing and hands the user's choice back to its host,
 * which must be a FreezeActivity. Apps come from AppListLoader, seeded with the list set through
 * setChosenApps, and are filtered by FrozenAppUtils. Confirming or cancelling reports stats,
 * schedules this fragment's removal and opens apps page 1 with either the chosen apps or an empty
 * list.
 */
package com.bridera.launcher.Frozen;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridera.launcher.R;
import com.bridera.launcher.allapps.AppListLoader;
import com.bridera.launcher.allapps.ChosenAppsContainerView;
import com.bridera.launcher.main.FreezeActivity;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.util.WallpaperHelper;
import com.bridera.support.cloud.stats.StatsManager;

import java.util.ArrayList;
import java.util.List;

public class FreezeSelectionFragment extends Fragment {

    private ChosenAppsContainerView appsContainer;
    private List<AppInfo> selectedApps = new ArrayList<>();
    private List<AppInfo> chosenApps = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appsContainer = (ChosenAppsContainerView) inflater.inflate(R.layout.app_chosen_layout, container, false);
        // chosenApps is handed to the loader here, so setChosenApps must be called before the view
        // is created to affect what is loaded.
        final List<AppInfo> items = new AppListLoader(getContext(), chosenApps).load();
        appsContainer.updateApps(FrozenAppUtils.filterFreezableApps(items));
        appsContainer.setChosenAppsReturnListener(returnListener);
        appsContainer.setBackground(new BitmapDrawable(WallpaperHelper.getCachedWallpaper(getContext(), true)));
        return appsContainer;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appsContainer.clear();
    }

    /**
     * Copies the elements into this fragment's own list, so later changes to the caller's list do
     * not reach it.
     */
    public void setChosenApps(List<? extends AppInfo> chosenAll) {
        this.chosenApps.clear();
        this.chosenApps.addAll(chosenAll);
    }

    private ChosenAppsContainerView.ChosenAppsListener returnListener = new ChosenAppsContainerView.ChosenAppsListener() {
        @Override
        public void onChosenAppsConfirmed(List<AppInfo> chosenAll) {
            onAppsChosen(chosenAll);
        }

        @Override
        public void onChosenAppsCancelled() {
            onCancelled();
        }
    };

    private void onAppsChosen(List<AppInfo> chosenAll) {
        StatsManager.reportAction(398061);
        // The second report carries the chosen count as its extra, for example "3" for three apps.
        // Removal is scheduled before the apps page is shown.
        StatsManager.reportActionWithExtra(398062, String.valueOf(chosenAll.size()));
        ((FreezeActivity) getActivity()).scheduleRemoveFragment("FreezeSelectionFragment");
        ((FreezeActivity) getActivity()).showAppsPage(1, chosenAll);
        selectedApps.clear();
    }

    private void onCancelled() {
        StatsManager.reportAction(398060);
        ((FreezeActivity) getActivity()).scheduleRemoveFragment("FreezeSelectionFragment");
        ((FreezeActivity) getActivity()).showAppsPage(1, new ArrayList<AppInfo>());
        selectedApps.clear();
    }
}
