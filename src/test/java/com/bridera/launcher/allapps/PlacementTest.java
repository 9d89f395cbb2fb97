package com.bridera.launcher.allapps;

import com.bridera.launcher.main.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

    /**
     * Four columns: a short section goes on in the row before while two cells are free there and
     * that row shows one label; a section whose letter is not ASCII never joins an ASCII one.
     */
    @Test
    public void shortSectionsShareARowWhileItHasRoom() {
        String[] names = {"Apple", "Avocado", "Banana", "Cherry", "Eggs", "Figs", "Ölfarbe"};
        for (String name : names) {
            AllAppsTest.installApp("com.example.app" + name.length() + name.charAt(1), name, 0);
        }

        Launcher launcher = AllAppsTest.openAllApps();

        // B joins A (2 free cells); C finds 1 free cell; E joins C; F would be a third label.
        assertEquals("| Apple Avocado Banana | Cherry Eggs | Figs | Ölfarbe", AllAppsTest.cells(launcher));
        // A section with no first entry yet is joined by nothing.
        assertFalse(new PlacementRule(3, 1, 2).canPlaceSection(new AllAppsItems.SectionInfo(),
                new AllAppsItems.SectionInfo(), 1, 4, 1));
    }
}
