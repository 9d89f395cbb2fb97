/*
 * Declares the hooks a launcher variant implements. They cover pass-throughs of the activity life
 * cycle and its results (create, start, resume, state save and restore, new intents, activity and
 * permission results, window focus, menu, dump), notices of home-screen events such as page
 * changes, drags, clicks, layout, wallpaper and app-list updates, and queries about search, drag,
 * lock, overlay and app-entry state. It also declares the factory for the left overlay. Only
 * signatures are declared here, so what each call does depends on the implementing class.
 */
package com.bridera.launcher.main;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.bridera.launcher.allapps.AllAppsContainer;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.ui.component.InsettableFrameLayout;
import com.bridera.launcher.util.AppEntry;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * What a launcher variant adds to the home screen (Launcher.setLauncherCallbacks): the launcher
 * tells it of its life cycle and asks it for the overlay shown by a swipe in from the left.
 */
public interface LauncherCallbacks {
    void onPreCreate();
    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onAttach();
    void onSaveState(Bundle outState);
    void onRestoreState(Bundle savedInstanceState);
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onWindowFocusChanged(boolean hasFocus);
    boolean onCreateMenu(Menu menu);
    void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
    void onHome();
    boolean onBackPressed();
    void onPageChanged(int page);
    void onDragStart();
    void onWorkspaceLocked(boolean opening);
    void onItemsUpdated(ArrayList<AppInfo> apps);
    void onViewClick(View v);
    void onLongClickView(View v);
    void onTouchView(View v);
    void onAppsButtonClick(View v);
    void onSearchButtonClick(View v);
    void onViewChildChanged(View view, int index);
    void onLayoutChanged();
    void onWallpaperChanged();
    void onVoiceButtonClick(View v);
    void onDetach();
    void onFinish();
    boolean hasSearchBar();
    boolean onSearchRequested(String query, boolean animate, Bundle appSearchData, Rect sourceBounds);
    void onSettingsOpen();
    View getOverlayView();
    Intent getSearchIntent();
    boolean isLoading();
    boolean isInDrag();
    View getExtraView();
    boolean canSwipe();
    boolean isLocked();
    boolean isOverlayOpen();
    AllAppsContainer getAllAppsContainer();
    List<AppEntry> getAppEntries();
    List<AppEntry> getSelectedEntries();
    boolean isPaused();
    boolean isEnabled();
    /**
     * Given the InsettableFrameLayout to put it in and a Launcher.OverlayHost, returns the
     * Launcher.LauncherOverlay; how each argument is used is up to the implementation.
     */
    Launcher.LauncherOverlay createOverlay(InsettableFrameLayout parent, Launcher.OverlayHost host);
    /**
     * The argument is a bare Object, so the caller and the implementation must agree on its actual
     * type.
     */
    void onExtra(Object data);
}
