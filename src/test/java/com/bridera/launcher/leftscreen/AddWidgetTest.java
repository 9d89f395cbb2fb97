/*
 * Adds a third-party app widget to the left screen through the edit and add lists. A clock
 * provider is registered with Robolectric's AppWidgetManager shadow, binding is allowed, and the
 * host is told to hand out id 42. The add list must show the launcher's cards before the clock.
 * Choosing a card already on the screen only shows a toast. Choosing the clock binds id 42 and
 * places the widget in row 8, right under the single card. It is stored with a row span taken from
 * CustomWidgetManager.getRowCount().
 */
package com.bridera.launcher.leftscreen;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;

import com.bridera.launcher.R;
import com.bridera.launcher.TestPhone;
import com.bridera.launcher.Waits;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.ui.widget.AppWidgetInfo;
import com.bridera.launcher.ui.widget.LauncherAppWidgetHostView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddWidgetTest {

    @Test
    public void aChosenWidgetIsBoundAndPlacedUnderTheCards() throws Exception {
        ComponentName clockApp = LeftScreenTest.installApp("com.example.clock", "Clock");
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName(clockApp.getPackageName(), "com.example.clock.ClockWidget");
        clock.providerInfo = new ActivityInfo();
        clock.providerInfo.packageName = clockApp.getPackageName();
        clock.providerInfo.name = clock.provider.getClassName();
        clock.providerInfo.nonLocalizedLabel = "Clock";
        clock.providerInfo.applicationInfo = TestPhone.packages().getInternalMutablePackageInfo("com.example.clock").applicationInfo;
        // A provider of 110 x 40 is expected to be listed as "(2 x 1)Clock".
        clock.minWidth = 110;
        clock.minHeight = 40;
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(widgets).addInstalledProvider(clock);
        // Allowing binding lets the launcher bind the chosen provider without asking the user for
        // permission.
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        // The one card spans rows 0 to 7, since addCard stores spanY 8. That leaves row 8 as the
        // first free row.
        LeftScreenTest.addCard(RecentPeopleItem.class, 0);
        Launcher launcher = LeftScreenTest.start();
        // A fixed id lets the test look up the bound provider as 42 afterwards.
        shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(42);

        launcher.findViewById(R.id.edit_widget_view).performClick();
        Waits.until(() -> launcher.findViewById(R.id.edit_add_btn) != null);
        launcher.findViewById(R.id.edit_add_btn).performClick();
        ListView all = launcher.findViewById(R.id.widgets_listview);
        // Three rows: the launcher's two card types and the clock.
        Waits.until(() -> all.getChildCount() == 3);
        // The launcher's cards first, each part by label.
        assertEquals("(4 x 2)Recent apps", LeftScreenTest.rowText(all, 0));
        assertEquals("(4 x 2)Recent people", LeftScreenTest.rowText(all, 1));
        assertEquals("(2 x 1)Clock", LeftScreenTest.rowText(all, 2));

        // Recent people is already on the screen, so choosing it only raises the
        // widget_already_exists toast.
        all.getChildAt(1).performClick();
        assertEquals(launcher.getString(R.string.widget_already_exists), ShadowToast.getTextOfLatestToast());

        all.getChildAt(2).performClick();

        // Bound by the host, below the card, as high as a desktop row.
        View added = LeftScreenTest.cards(launcher).getChildAt(0, 8);
        // Cell (0, 8) is directly below the card, which fills rows 0 to 7.
        assertTrue(added instanceof LauncherAppWidgetHostView);
        AppWidgetInfo info = (AppWidgetInfo) added.getTag();
        assertEquals(clock.provider, widgets.getAppWidgetInfo(42).provider);
        int rows = CustomWidgetManager.getInstance().getRowCount();
        // Stored as cellY 8, spanY rows and not expanded (0), as read back by
        // LeftScreenTest.stored.
        assertArrayEquals(new int[]{8, rows, 0}, LeftScreenTest.stored(info.id));
        // The card grid grows to 8 + rows rows, so it ends at the clock's bottom edge.
        assertEquals(8 + rows, LeftScreenTest.cards(launcher).getCountY());
        // Back in the edit list, which now holds it too.
        ListView edit = launcher.findViewById(R.id.widget_edit_listview);
        // The edit list holds one row per widget plus one more row, as with two cards in
        // LeftScreenTest. The card and the clock therefore give three rows.
        Waits.until(() -> edit.getChildCount() == 3);
    }
}
