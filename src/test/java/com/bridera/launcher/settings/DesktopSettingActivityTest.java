/*
 * Checks the desktop settings page end to end. Values typed into its EditTexts are parsed on OK,
 * written to the CustomSettings shared preferences, and applied both to a running home screen and
 * to the next one started. Page 1 holds Notes at (0,0) and folder Tools at (1,0), so assertShown
 * can compare grid size, icon size, title font, shadow, line count, padding and color on an icon
 * and on a folder title. The second test checks that a field that fails to parse keeps the page
 * open and stores nothing, not even a field that did parse.
 */
package com.bridera.launcher.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.bridera.launcher.R;
import com.bridera.launcher.main.DragDropTest;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.CompoundBubbleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesktopSettingActivityTest {

    /**
     * The application context serves both the preference reads and the dp and sp conversions in
     * px.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void storedDesktopSettingsShowOnTheHomeScreen() {
        Intent notes = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.notes", "com.example.notes.Main"));
        // Notes is stored with item type 0 on page 1 at (0,0); no package for it is installed.
        HomeRun.addToDesktop(notes, "Notes", 0, 1, 0, 0);
        DragDropTest.addFolder("Tools", 1, 0, notes.getComponent());
        Launcher launcher = HomeRun.startLauncher();
        // Before any setting is saved, the grid is four columns wide.
        assertEquals(4, page(launcher).getCountX());

        // The desktop page is reached through the general settings page. The intent that page
        // started is passed to buildActivity, so DesktopSettingActivity runs with the intent it is
        // launched with.
        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        general.findViewById(R.id.allapps_setting).performClick();
        general.findViewById(R.id.desktop_setting).performClick();
        Intent opened = shadowOf(general).getNextStartedActivity();
        DesktopSettingActivity desktop = Robolectric.buildActivity(DesktopSettingActivity.class, opened).setup().get();
        type(desktop, R.id.row_count, "3");
        type(desktop, R.id.col_count, "3");
        type(desktop, R.id.icon_size, "40");
        type(desktop, R.id.font_type, "1");
        type(desktop, R.id.font_size, "16");
        // The decimal text is the unsigned value of 0xFFFF0000, and the stored int is expected to
        // equal 0xFFFF0000.
        type(desktop, R.id.font_color, "4294901760");
        // Booleans are typed as the words true and false. text_single_line false shows up in
        // assertShown as maxLines Integer.MAX_VALUE.
        type(desktop, R.id.font_shadow, "true");
        type(desktop, R.id.text_single_line, "false");
        type(desktop, R.id.left_right_padding, "4");
        type(desktop, R.id.top_bottom_padding, "6");
        desktop.findViewById(R.id.ok).performClick();
        // A valid save finishes the page. idleModel then drains the worker and main loopers so the
        // running launcher shows the new values.
        assertTrue(desktop.isFinishing());
        HomeRun.idleModel();

        SharedPreferences stored = app.getSharedPreferences("CustomSettings", Context.MODE_PRIVATE);
        // Values are stored as ints. The top and bottom padding goes under paddingTopRightKey, and
        // 6 is read back from there.
        assertEquals(3, stored.getInt(SettingsKeys.numberOfRowsKey, 0));
        assertEquals(6, stored.getInt(SettingsKeys.paddingTopRightKey, 0));
        assertEquals(0xFFFF0000, stored.getInt(SettingsKeys.fontColorKey, 0));
        assertShown(launcher);

        // The next home screen reads them back, and an empty padding field leaves the padding.
        DesktopSettingActivity again = Robolectric.buildActivity(DesktopSettingActivity.class).setup().get();
        // Only no_text is typed here. assertShown on the next launcher still expects every earlier
        // value.
        type(again, R.id.no_text, "true");
        again.findViewById(R.id.ok).performClick();
        Launcher next = HomeRun.startLauncher();
        assertShown(next);
        // no_text true is stored as showIconTitleKey false, and titles then draw in
        // Color.TRANSPARENT. assertShown skips its red check in that case but still requires the
        // folder title color to match the icon's.
        assertFalse(stored.getBoolean(SettingsKeys.showIconTitleKey, true));
        assertEquals(Color.TRANSPARENT, icon(next).getBubbleTextView().getCurrentTextColor());
    }

    @Test
    public void textThatIsNoNumberSavesNothingAndKeepsThePageOpen() {
        DesktopSettingActivity desktop = Robolectric.buildActivity(DesktopSettingActivity.class).setup().get();
        type(desktop, R.id.font_size, "16");
        // font_size is valid and row_count is not, so finding no font size key shows that the save
        // stores all fields or none.
        type(desktop, R.id.row_count, "three");
        desktop.findViewById(R.id.ok).performClick();
        assertFalse(desktop.isFinishing());
        assertFalse(app.getSharedPreferences("CustomSettings", Context.MODE_PRIVATE).contains(SettingsKeys.fontSizeKey));
    }

    /**
     * Tolerances of 1 px for dp sizes and 0.5 px for text size allow for rounding in the density
     * conversion.
     */
    private void assertShown(Launcher launcher) {
        assertEquals(3, page(launcher).getCountX());
        assertEquals(3, page(launcher).getCountY());
        TextView title = icon(launcher).getBubbleTextView();
        assertEquals(px(TypedValue.COMPLEX_UNIT_DIP, 40), icon(launcher).getIconHeight(), 1);
        assertEquals(px(TypedValue.COMPLEX_UNIT_SP, 16), title.getTextSize(), 0.5f);
        // font_type 1 is expected to give a bold typeface.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertTrue(title.getShadowRadius() > 0);
        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
        assertEquals(px(TypedValue.COMPLEX_UNIT_DIP, 4), title.getPaddingLeft(), 1);
        assertEquals(px(TypedValue.COMPLEX_UNIT_DIP, 6), title.getPaddingTop(), 1);
        if (title.getCurrentTextColor() != Color.TRANSPARENT) {
            assertEquals(0xFFFF0000, title.getCurrentTextColor());
        }
        // A folder's title as the icons' titles.
        TextView folderTitle = ((CompoundBubbleView) page(launcher).getChildAt(1, 0).findViewById(R.id.folder_bubble))
                .getBubbleTextView();
        assertEquals(title.getCurrentTextColor(), folderTitle.getCurrentTextColor());
        assertEquals(title.getTextSize(), folderTitle.getTextSize(), 0);
        assertEquals(title.getShadowRadius(), folderTitle.getShadowRadius(), 0);
    }

    /**
     * Converts a dp or sp value to pixels with the application's display metrics. At density 1.0,
     * 40 dp is 40 px; at 2.0 it is 80 px.
     */
    private float px(int unit, float value) {
        return TypedValue.applyDimension(unit, value, app.getResources().getDisplayMetrics());
    }

    /**
     * Page id 1 is the screen all the items here are stored on.
     */
    private static CellLayout page(Launcher launcher) {
        return launcher.getWorkspace().getPageWithId(1).getContainedCellLayout();
    }

    private static CompoundBubbleView icon(Launcher launcher) {
        return (CompoundBubbleView) page(launcher).getChildAt(0, 0);
    }

    /**
     * Replaces the whole text of the EditText with the given id.
     */
    private static void type(DesktopSettingActivity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }
}
