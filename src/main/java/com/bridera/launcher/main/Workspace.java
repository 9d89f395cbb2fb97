package com.bridera.launcher.main;

import android.view.View;

import com.bridera.launcher.ui.component.CellLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pages.
 */
public class Workspace {

    /**
     * The free cells of layout as {x, y}, in row-major order. Without includeTrailing only the
     * holes before the last occupied cell count.
     */
    public static List<int[]> getEmptyCells(CellLayout layout, boolean includeTrailing) {
        List<int[]> empty = new ArrayList<>();
        int count = layout.getCountX() * layout.getCountY();
        int end = count;
        if (!includeTrailing) {
            end = 0;
            for (int i = 0; i < count; i++) {
                if (layout.getChildAt(i % layout.getCountX(), i / layout.getCountX()) != null) {
                    end = i + 1;
                }
            }
        }
        for (int i = 0; i < end; i++) {
            int x = i % layout.getCountX();
            int y = i / layout.getCountX();
            View child = layout.getChildAt(x, y);
            if (child == null) {
                empty.add(new int[]{x, y});
            }
        }
        return empty;
    }
}
