/*
 * Runs the launcher with a callbacks object that supplies a slide-in search overlay. onCreate
 * registers SearchOverlayCallbacks. Through createOverlay, the launcher passes its parent layout
 * and overlay host, and the inner controller inflates the overlay into that layout and keeps the
 * host. The controller's LauncherOverlay hooks move the overlay: show puts it visible off-screen,
 * onScroll slides it with the scroll percentage, settleOpen animates it fully open past 25
 * percent, and reset or hide put it away. Apart from back handling, the overlay view and overlay
 * creation, every callback is empty or returns a fixed value.
 */
package com.bridera.launcher.testing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.bridera.launcher.R;
import com.bridera.launcher.allapps.AllAppsContainer;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherCallbacks;
import com.bridera.launcher.model.AppInfo;
import com.bridera.launcher.ui.anim.AnimatorFactory;
import com.bridera.launcher.ui.component.InsettableFrameLayout;
import com.bridera.launcher.util.AppEntry;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class LauncherExtension extends Launcher {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the callbacks are already in place while the base
        // class's creation runs.
        setLauncherCallbacks(new SearchOverlayCallbacks());
        super.onCreate(savedInstanceState);
    }

    public class SearchOverlayCallbacks implements LauncherCallbacks {
        /**
         * A single controller per callbacks object, shared by onBackPressed, getOverlayView and
         * createOverlay.
         */
        SearchOverlayController controller = new SearchOverlayController();

        @Override
        public void onPreCreate() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onAttach() {

        }

        @Override
        public void onSaveState(Bundle outState) {

        }

        @Override
        public void onRestoreState(Bundle savedInstanceState) {

        }

        @Override
        public void onNewIntent(Intent intent) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

        }

        @Override
        public boolean onCreateMenu(Menu menu) {
            return false;
        }

        @Override
        public void dumpState(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {

        }

        @Override
        public void onHome() {

        }

        @Override
        public boolean onBackPressed() {
            // Back closes the overlay only once it has settled open. Returning true reports the
            // press as consumed, while false leaves it to the launcher.
            if (controller.isSettled()) {
                controller.hide();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageChanged(int page) {

        }

        @Override
        public void onDragStart() {

        }

        @Override
        public void onWorkspaceLocked(boolean opening) {

        }

        @Override
        public void onItemsUpdated(ArrayList<AppInfo> apps) {

        }

        @Override
        public void onViewClick(View v) {

        }

        @Override
        public void onLongClickView(View v) {

        }

        @Override
        public void onTouchView(View v) {

        }

        @Override
        public void onAppsButtonClick(View v) {

        }

        @Override
        public void onSearchButtonClick(View v) {

        }

        @Override
        public void onViewChildChanged(View view, int index) {

        }

        @Override
        public void onLayoutChanged() {

        }

        @Override
        public void onWallpaperChanged() {

        }

        @Override
        public void onVoiceButtonClick(View v) {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public boolean hasSearchBar() {
            return true;
        }

        @Override
        public boolean onSearchRequested(String query, boolean animate, Bundle appSearchData, Rect sourceBounds) {
            return false;
        }

        @Override
        public void onSettingsOpen() {

        }

        @Override
        public View getOverlayView() {
            // searchBox is assigned only in inflateOverlay, so this is null until createOverlay
            // has run.
            return controller.getSearchBox();
        }

        @Override
        public Intent getSearchIntent() {
            return null;
        }

        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public boolean isInDrag() {
            return false;
        }

        @Override
        public View getExtraView() {
            return null;
        }

        @Override
        public boolean canSwipe() {
            return true;
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public boolean isOverlayOpen() {
            return false;
        }

        @Override
        public AllAppsContainer getAllAppsContainer() {
            return null;
        }

        @Override
        public List<AppEntry> getAppEntries() {
            // Returns a new empty list on each call.
            return new ArrayList<AppEntry>();
        }

        @Override
        public List<AppEntry> getSelectedEntries() {
            return null;
        }

        @Override
        public boolean isPaused() {
            return false;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public Launcher.LauncherOverlay createOverlay(InsettableFrameLayout parent, Launcher.OverlayHost host) {
            // The host is stored before inflating. show, settleOpen and hide all call it, so they
            // need createOverlay to have run first.
            controller.setHost(host);
            controller.inflateOverlay(parent);
            return controller;
        }

        @Override
        public void onExtra(Object data) {

        }

        class SearchOverlayController implements Launcher.LauncherOverlay {
            ViewGroup overlayRoot;
            View overlayView;
            /**
             * True from a permitted show until settleOpen or reset; only while it is true do
             * scroll events move the overlay.
             */
            boolean isShowing;
            Launcher.OverlayHost host;
            View searchBox;
            /**
             * The last reported scroll percentage, which settleOpen compares against 25.
             */
            int scrollProgress;
            /**
             * Set once settleOpen animates the overlay open and cleared by hide; onBackPressed
             * reads it.
             */
            boolean settled;

            @Override
            public void show() {
                // If the host refuses, nothing changes, and later scrolls are ignored because
                // isShowing stays false.
                if (host.canShowOverlay()) {
                    isShowing = true;
                    // Placed fully off-screen to the left before being made visible, so it appears
                    // at the edge and slides in.
                    translateOverlay(0);
                    overlayView.setVisibility(View.VISIBLE);
                    // Uses a hardware layer during the drag; the layer is dropped when the open
                    // animation ends or on reset.
                    overlayView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }

            @Override
            public void onScroll(int progress, boolean rtl) {
                // Stored even when not showing, so settleOpen always sees the latest value.
                scrollProgress = progress;
                if (isShowing) {
                    translateOverlay(progress);
                }
            }

            // Slides the overlay in from the left by the given percentage of its width
            private void translateOverlay(int scrollProgress) {
                int width = overlayView.getMeasuredWidth();
                // The parameter shadows the field. For example, width 1000 and progress 40 give an
                // offset of 400 and translationX -600; progress 0 leaves -1000 (fully hidden) and
                // progress 100 gives 0 (fully open).
                int offset = (int) (scrollProgress / 100f * width);
                overlayView.setTranslationX(-width + offset);
            }

            @Override
            public void settleOpen() {
                // At 25 percent or below, or when the host refuses, nothing happens and the
                // overlay stays where the scroll left it.
                if (scrollProgress > 25 && host.canSettleOverlay()) {
                    ObjectAnimator openAnimation = AnimatorFactory.ofFloat(overlayView, "translationX", new float[]{0f});
                    openAnimation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            overlayView.setLayerType(View.LAYER_TYPE_NONE, null);
                        }
                    });
                    openAnimation.start();
                    // isShowing is cleared so further scroll events no longer move the overlay
                    // while it is open.
                    settled = true;
                    isShowing = false;
                }

            }

            @Override
            public void reset() {
                // Only an overlay still being dragged is hidden here; a settled one stays open
                // until hide.
                if (isShowing) {
                    overlayView.setVisibility(View.INVISIBLE);
                    overlayView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                isShowing = false;
                scrollProgress = 0;
            }

            public void hide() {
                // The host is told before hiding. translationX keeps its settled value until the
                // next show resets it.
                host.onOverlayHidden();
                overlayView.setVisibility(View.INVISIBLE);
                settled = false;
            }

            public boolean isSettled() {
                return settled;
            }

            public void inflateOverlay(InsettableFrameLayout parent) {
                // With a non-null parent, inflate attaches the layout to the parent and returns
                // the parent itself. So overlayRoot is the launcher's layout, and the two lookups
                // search all of it.
                overlayRoot = (ViewGroup) getLayoutInflater().inflate(R.layout.launcher_overlay_example, parent);
                overlayView = overlayRoot.findViewById(R.id.search_overlay);
                searchBox = overlayRoot.findViewById(R.id.search_box);
            }


            public View getSearchBox() {
                return searchBox;
            }

            public void setHost(Launcher.OverlayHost host) {
                this.host = host;
            }
        }
    }
}
