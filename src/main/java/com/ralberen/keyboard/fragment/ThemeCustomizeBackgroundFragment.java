/*
 * Builds the editor's background page on the shared swatch page of ThemeCustomizeFragmentBase.
 * newInstance stores the starting mask and the chosen builder. onCreateView turns each colour row
 * into a GradientDrawableBuilder and gives the bar its start value. barValue turns later bar moves
 * back into a mask colour, which the base class reports to the editor.
 */
package com.ralberen.keyboard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ThemeCustomizeMiYuAct;
import com.ralberen.keyboard.theme.drawables.AbsDrawableBuilder;
import com.ralberen.keyboard.theme.drawables.GradientDrawableBuilder;

/**
 * The theme editor's background page: a grid of colours and gradients for the keyboard background
 * and a bar for the dark mask over it (0 clear to 255 black).
 */
public class ThemeCustomizeBackgroundFragment extends ThemeCustomizeFragmentBase {

    /**
     * Each row is the colour array of one swatch, with one entry or two, handed to
     * GradientDrawableBuilder as it is; twelve rows fill three rows of the four-column grid.
     */
    private static final int[][] BACKGROUNDS = {
            {0xFFFFFFFF}, {0xFFF2F2F2}, {0xFF333333}, {0xFF000000},
            {0xFFFFE4E1}, {0xFFE0F2F1}, {0xFFE3F2FD}, {0xFFFFF8E1},
            {0xFFFF9A9E, 0xFFFAD0C4}, {0xFFA1C4FD, 0xFFC2E9FB}, {0xFF84FAB0, 0xFF8FD3F4}, {0xFF434343, 0xFF000000}};
    private static final int MAX_MASK = 255;

    /**
     * The mask is held as a colour with only the alpha byte set, and the bar works on that byte.
     */
    private int mask;

    public static ThemeCustomizeBackgroundFragment newInstance(int mask, AbsDrawableBuilder background) {
        ThemeCustomizeBackgroundFragment fragment = new ThemeCustomizeBackgroundFragment();
        fragment.mask = mask;
        fragment.selected = background;
        return fragment;
    }

    @Override
    protected int getItemHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.theme_customize_fragments_grid_key_item_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        builders = new AbsDrawableBuilder[BACKGROUNDS.length];
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            builders[i] = new GradientDrawableBuilder(BACKGROUNDS[i]);
        }
        // mask >>> 24 takes the alpha byte back out as the bar's progress. The unsigned shift
        // keeps it in 0..255, so 0x80000000 gives 128, where a signed shift would give -128.
        return createSwatchPage(MAX_MASK, mask >>> 24, ThemeCustomizeMiYuAct.ThemeCustomizeEvents.BACKGROUND_MASK_EVENT,
                ThemeCustomizeMiYuAct.ThemeCustomizeEvents.BACKGROUND_DRAWABLE_EVENT);
    }

    @Override
    protected int barValue(int progress) {
        // The progress becomes the alpha byte over black RGB, so 200 gives 0xC8000000. It is kept
        // in the field so that a rebuilt view starts the bar at the same place.
        mask = progress << 24;
        return mask;
    }
}
