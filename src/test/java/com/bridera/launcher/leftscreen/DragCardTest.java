package com.bridera.launcher.leftscreen;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.ui.component.CellLayout;
import com.bridera.launcher.ui.component.DragTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragCardTest {

    @Test
    public void aDraggedCardOpensTheRowItIsDraggedToAndTheCardsShowTheirPaddingAndHover() throws Exception {
        long people = LeftScreenTest.addCard(RecentPeopleItem.class, 0, 8);
        long apps = LeftScreenTest.addCard(RecentAppItem.class, 8, 8);
        LeftScreenTest.addCard(RecentAppItem.class, 16, 8);
        Launcher launcher = LeftScreenTest.start();
        launcher.getWorkspace().snapToPage(0);
        CellLayout cards = launcher.getWorkspace().getCellLayout(0L);
        View peopleCard = cards.getChildAt(0, 0);
        View appsCard = cards.getChildAt(0, 8);
        int row = launcher.getResources().getDimensionPixelSize(R.dimen.widget_cell_layout_fixed_cell_height);
        int[] grid = new int[2];
        cards.getShortcutAndWidgetContainer().getLocationInWindow(grid);
        int[] layer = new int[2];
        launcher.getDragLayer().getLocationInWindow(layer);

        // Picked up: the drag layer carries the card now.
        CustomWidgetManager manager = CustomWidgetManager.getInstance();
        manager.resetInsertPosition();
        cards.removeView(peopleCard);
        DragTarget.DragObject drag = new DragTarget.DragObject();
        drag.dragInfo = peopleCard.getTag();
        drag.x = 20;

        drag.y = grid[1] - layer[1] + 3 * row;
        assertEquals(0, manager.resolveDropRow(launcher, cards, drag));

        // Past the top of the card below: that card moves up, the slot opens under it.
        drag.y = grid[1] - layer[1] + 10 * row;
        assertEquals(8, manager.resolveDropRow(launcher, cards, drag));
        LeftScreenTest.runFrames(200);
        assertSame(appsCard, cards.getChildAt(0, 0));
        assertEquals(0, ExpandCardTest.stored(apps)[0]);
        assertEquals(0, ExpandCardTest.stored(people)[0]);
        assertTrue(manager.canDropAt(launcher, cards, drag));
        assertArrayEquals(new int[]{0, 8}, manager.getInsertPosition(null));
        // Not on a desktop page, nor where a card is.
        assertFalse(manager.canDropAt(launcher, launcher.getWorkspace().getCellLayout(1L), drag));
        cards.addViewToCellLayout(peopleCard, -1, 0, new CellLayout.CellLayoutParams(0, 8, 4, 8), true);
        assertFalse(manager.canDropAt(launcher, cards, drag));

        assertEquals(launcher.getResources().getDimensionPixelSize(R.dimen.widget_padding_left), appsCard.getPaddingLeft());
        assertEquals(launcher.getResources().getDimensionPixelSize(R.dimen.widget_padding_bottom), appsCard.getPaddingBottom());
        GradientDrawable background = (GradientDrawable) ((LayerDrawable) appsCard.getBackground()).getDrawable(0);
        assertEquals(launcher.getColor(R.color.widgets_background_color), background.getColor().getDefaultColor());
        CustomWidgetManager.setBackgroundState(appsCard, 1, 0);
        assertEquals(launcher.getColor(R.color.widgets_hover_background_color), background.getColor().getDefaultColor());
    }
}
