package com.bridera.launcher.leftscreen;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.Waits;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherModel;
import com.bridera.launcher.main.LauncherSettings;
import com.bridera.launcher.model.ItemKey;
import com.bridera.launcher.ui.component.CellLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeftScreenTest {

    static void png(Launcher launcher, String name) throws Exception {
        View root = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Stores a card of the launcher (RecentPeopleItem or RecentAppItem) on the left screen. */
    static long addCard(Class<?> card, int cellY, int spanY) {
        ContentValues values = new ContentValues();
        values.put("container", -100);
        values.put("itemType", 5);
        values.put("screen", 0);
        values.put("cellX", 0);
        values.put("cellY", cellY);
        values.put("spanX", 4);
        values.put("spanY", spanY);
        values.put("appWidgetProvider", new ComponentName(RuntimeEnvironment.getApplication(), card).flattenToString());
        values.put("appWidgetId", -100);
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(LauncherSettings.Items.CONTENT_URI, values).getLastPathSegment());
    }

    /** Installs an app with one launcher activity, pkg.Main labelled label. */
    static ComponentName installApp(String pkg, String label) {
        ComponentName cn = TestPhone.installApp(pkg, false, true);
        TestPhone.packages().getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        for (ActivityInfo activity : TestPhone.packages().getInternalMutablePackageInfo(pkg).activities) {
            activity.nonLocalizedLabel = label;
        }
        return cn;
    }

    /** Starts the home screen with an app on the main desktop (screen 1). */
    static Launcher start() {
        ComponentName notes = installApp("com.example.notes", "Notes");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(notes);
        ContentValues values = new ContentValues();
        values.put("title", "Notes");
        values.put("intent", intent.toUri(0));
        values.put("container", -100);
        values.put("screen", 1);
        values.put("itemType", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Items.CONTENT_URI, values);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(LauncherModel.getWorkerLooper()).idle();
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    /** Waits until card has loaded and shows its bubbles. */
    static CellLayout waitForBubbles(View card) throws Exception {
        CellLayout grid = card.findViewById(R.id.custom_widget_content);
        Waits.until(() -> grid.getVisibility() == View.VISIBLE && grid.getShortcutAndWidgetContainer().getChildCount() > 0);
        return grid;
    }

    /** Lets ms of time pass a frame at a time. */
    static void runFrames(int ms) {
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The shown view under root whose text is text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void swipingToTheFirstPageShowsTheSearchBarTheEditButtonAndTheCards() throws Exception {
        addCard(RecentPeopleItem.class, 0, 8);
        addCard(RecentAppItem.class, 8, 8);
        Launcher launcher = start();
        assertEquals(1, launcher.getWorkspace().getCurrentPage());

        swipe(launcher.getWorkspace(), 50, 250);

        assertEquals(0, launcher.getWorkspace().getCurrentPage());
        View page = launcher.getWorkspace().getChildAt(0);
        assertTrue(page instanceof ShortcutAndServicePage);
        assertNotNull(findText(page, launcher.getString(R.string.left_search_hint)));
        assertNotNull(findText(page, launcher.getString(R.string.edit_widgets)));
        assertNotNull(findText(page, launcher.getString(R.string.recent_people_tap)));
        assertNotNull(findText(page, launcher.getString(R.string.recent_apps_tap)));
        png(launcher, "left");
    }

    @Test
    public void theFirstRunsDefaultCardFillsTheTopOfTheLeftScreenInRowsFittedToTheScreen() throws Exception {
        // As the first run's import stores them.
        for (Map.Entry<ItemKey, Integer> e : CustomWidgetManager.getInstance().getDefaultWidgetItems().entrySet()) {
            ContentValues values = new ContentValues();
            values.put("container", e.getKey().container);
            values.put("itemType", e.getKey().itemType);
            values.put("cellX", e.getKey().cellX);
            values.put("cellY", e.getKey().cellY);
            values.put("screen", e.getKey().screenId);
            values.put("spanX", e.getKey().spanX);
            values.put("spanY", e.getKey().spanY);
            values.put("appWidgetProvider", e.getKey().providerName.flattenToString());
            values.put("appWidgetId", e.getValue());
            RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Items.CONTENT_URI, values);
        }
        Launcher launcher = start();
        launcher.getWorkspace().snapToPage(0);

        CellLayout cards = launcher.getWorkspace().getCellLayout(0L);
        View card = cards.getChildAt(0, 0);
        assertNotNull(findText(card, launcher.getString(R.string.recent_people_tap)));
        int row = launcher.getResources().getDimensionPixelSize(R.dimen.widget_cell_layout_fixed_cell_height);
        assertEquals(8 * row, card.getHeight());
        assertEquals(cards.getWidth(), card.getWidth());
        assertEquals(8, cards.getCountY());
        // Enough of the left screen's rows to cover one row of the desktop.
        CellLayout desktop = launcher.getWorkspace().getCellLayout(1L);
        int rows = CustomWidgetManager.getInstance().getRowCount();
        float desktopRow = desktop.getHeight() / (float) desktop.getCountY();
        assertTrue(rows * row >= desktopRow && (rows - 1) * row < desktopRow);
    }
}
