/*
 * Draws a desktop folder icon holding three installed apps, one of them recorded in FrozenAppDB,
 * into a native-graphics bitmap. It samples pixels at the centres of a 3 x 3 grid to check the
 * preview layout and the freeze badge blend. It then opens the folder by tapping and checks its
 * items, their covers and the launch intent. The fixture comes from DragDropTest.setUp, and
 * addFolder places the folder at cell (1, 0) of page 1 before the launcher starts.
 */
package com.bridera.launcher.ui.component;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.bridera.launcher.Frozen.FrozenAppDB;
import com.bridera.launcher.Frozen.FrozenAppInfo;
import com.bridera.launcher.R;
import com.bridera.launcher.main.DragDropTest;
import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.main.LauncherTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderIconTest {

    @Before
    public void setUp() {
        // Reuses DragDropTest's fixture so that its addFolder and start helpers run against the
        // state they are used with there.
        new DragDropTest().setUp();
    }

    @Test
    public void folderShowsItsAppsInAGridWithAFreezeBadgeAndATapOpensIt() {
        ComponentName mail = LauncherTest.installApp("com.example.mail", "Mail");
        ComponentName notes = LauncherTest.installApp("com.example.notes", "Notes");
        ComponentName game = LauncherTest.installApp("com.example.game", "Game");
        FrozenAppInfo frozen = new FrozenAppInfo();
        frozen.packageName = "com.example.mail";
        frozen.title = "Mail";
        // Inserting the mail package before the launcher starts marks it frozen, and both the
        // preview badge and the cover in the opened folder depend on that.
        FrozenAppDB.getInstance(RuntimeEnvironment.getApplication()).insert(frozen);
        DragDropTest.addFolder("Tools", 1, 0, mail, notes, game);
        Launcher launcher = DragDropTest.start();
        FolderIcon folder = (FolderIcon) launcher.getWorkspace().getPageWithId(1).getContainedCellLayout().getChildAt(1, 0);
        CompoundBubbleView bubble = folder.findViewById(R.id.folder_bubble);
        assertEquals("Tools", bubble.getText().toString());

        // config_folder_patterns is "grid": the first items fill the top row of a 3 x 3 grid
        // inside the folder's backdrop, the frozen one under the freeze badge.
        Bitmap picture = Bitmap.createBitmap(folder.getWidth(), folder.getHeight(), Bitmap.Config.ARGB_8888);
        folder.draw(new Canvas(picture));
        // content is the side of the inner preview square: the icon height less the preview
        // padding on both sides.
        int content = bubble.getIconHeight() - 2 * FolderIcon.PreviewBackground.previewPadding;
        // left centres that square across the folder; top starts it after the bubble's top, its
        // icon padding and the preview padding.
        int left = (folder.getWidth() - content) / 2;
        int top = bubble.getTop() + bubble.getIconPaddingTop() + FolderIcon.PreviewBackground.previewPadding;
        int[] slots = new int[5];
        for (int i = 0; i < slots.length; i++) {
            // Slot i is column i % 3 and row i / 3, and (2k + 1) * content / 6 is the centre of
            // cell k of three. For example, with content = 60, slot 4 lands at offset (30, 30),
            // the middle cell. Slots 0 to 2 form the top row.
            slots[i] = picture.getPixel(left + (2 * (i % 3) + 1) * content / 6, top + (2 * (i / 3) + 1) * content / 6);
        }
        // The same icon in slots 1 and 2; in slot 0 under the see-through badge.
        assertEquals(0xff, slots[1] >>> 24);
        assertEquals(slots[1], slots[2]);
        Bitmap badge = BitmapFactory.decodeResource(launcher.getResources(), R.drawable.img_freeze_148);
        int ice = badge.getPixel(badge.getWidth() / 2, badge.getHeight() / 2);
        float a = (ice >>> 24) / 255f;
        for (int shift = 0; shift < 24; shift += 8) {
            // Source-over blend per channel (shift 0, 8 or 16): badge channel times its alpha,
            // plus icon channel times (1 - alpha). For example, alpha 0.5 with badge 200 and icon
            // 100 gives 150, and the tolerance of 2 absorbs rounding.
            float expected = ((ice >> shift) & 0xff) * a + ((slots[1] >> shift) & 0xff) * (1 - a);
            assertEquals(expected, (slots[0] >> shift) & 0xff, 2);
        }
        // With three apps only the top row is filled, so the middle slot shows the see-through
        // backdrop alone.
        assertTrue("backdrop only", (slots[4] >>> 24) < 0xff);

        bubble.getBubbleTextView().performClick();
        Folder opened = launcher.getWorkspace().getOpenFolder();
        assertTrue(opened.isShown());
        assertEquals(3, opened.getItemCount());
        CompoundBubbleView first = (CompoundBubbleView) opened.getItemsInReadingOrder().get(0);
        CompoundBubbleView second = (CompoundBubbleView) opened.getItemsInReadingOrder().get(1);
        // The frozen app comes first in reading order, and it alone has a visible cover.
        assertEquals("com.example.mail", first.getText().toString());
        assertEquals(View.VISIBLE, first.getCoverView().getVisibility());
        assertEquals(View.GONE, second.getCoverView().getVisibility());
        second.getBubbleTextView().performClick();
        assertEquals(notes, shadowOf(launcher).getNextStartedActivity().getComponent());

        // Back must close the open folder and not just hide it, so getOpenFolder returns null.
        launcher.onBackPressed();
        assertNull(launcher.getWorkspace().getOpenFolder());
    }
}
