/*
 * Fragment shown when root access is not usable. It reads a first-visit preference and
 * DeviceStateMonitor.getState(true), then configures one reason view and one advice button for at
 * most one of three cases: download link, allow-root prompt or reason text. A public detached flag
 * tracks attachment, and onDetach also clears a private field of the support Fragment by
 * reflection.
 */
package com.bridera.launcher.Frozen;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.launcher.R;
import com.bridera.launcher.main.FreezeActivity;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.locator.PrefsRegistry;

import java.lang.reflect.Field;

public class RootUnavailableFragment extends Fragment {

    private View unavailableView;

    private View reasonView;
    private Button adviceButton;

    private LauncherCommonPrefs settings;

    private DownloadAction downloadAction = new DownloadAction();
    private AllowRootAction allowRootAction = new AllowRootAction();
    private ShowReasonAction showReasonAction = new ShowReasonAction();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        unavailableView = inflater.inflate(R.layout.freeze_root_unavailable, container, false);
        // settings must be assigned before bindViews, which reads the first-visit flag from it.
        settings = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
        bindViews(unavailableView);
        return unavailableView;
    }

    private void bindViews(View view) {
        reasonView = view.findViewById(R.id.not_root_reason);
        adviceButton = (Button) view.findViewById(R.id.not_root_advice);
        boolean firstVisit = settings.getBoolean("KEY_FREEZE_PAGE_FIRST_IN", true);
        // Branches are checked in order: state 1 always takes the download action; otherwise a
        // first visit takes the allow-root action; otherwise state 2 shows the reason. Any other
        // state on a later visit runs no action, so both views keep their layout visibility.
        int rootStat = DeviceStateMonitor.getState(true);
        if (rootStat == 1) {
            downloadAction.show();
        } else if (firstVisit) {
            allowRootAction.show();
        } else if (rootStat == 2) {
            showReasonAction.show();
        }
    }

    private class ShowReasonAction {
        public void show() {
            reasonView.setVisibility(View.VISIBLE);
            adviceButton.setVisibility(View.GONE);
        }
    }


    private class AllowRootAction {
        public void show() {
            reasonView.setVisibility(View.GONE);
            adviceButton.setVisibility(View.VISIBLE);
            adviceButton.setText(getContext().getResources().getString(R.string.allow_root));
            adviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag means later visits skip this prompt and fall through to
                    // the root-state checks. The host must be a FreezeActivity.
                    settings.putBoolean("KEY_FREEZE_PAGE_FIRST_IN", false);
                    ((FreezeActivity) getActivity()).scheduleRemoveAll();
                }
            });
        }
    }


    private class DownloadAction {
        public void show() {
            reasonView.setVisibility(View.GONE);
            adviceButton.setVisibility(View.VISIBLE);
            adviceButton.setText(getContext().getResources().getString(R.string.download_kr_link));
            adviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the page is left entirely to FrozenManager.openWebPage.
                    FrozenManager.getInstance(getContext()).openWebPage();
                }
            });
        }
    }

    public boolean detached = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detached = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the support library's child fragment manager so a reattached fragment does not reuse a dead one
        try {
            // A missing field or blocked access is rethrown as a RuntimeException, so a support
            // library without mChildFragmentManager makes every detach crash. detached becomes
            // true only after the field is cleared.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        detached = true;
    }
}
