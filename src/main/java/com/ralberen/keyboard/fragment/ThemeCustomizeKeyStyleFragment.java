/*
 * Builds the editor's key style page on the shared swatch page of ThemeCustomizeFragmentBase. Each
 * border colour becomes a GradientDrawableBuilder with the editor's corner radius and stroke
 * width. The bar runs from 0 to MAX_ALPHA, and its value is reported unchanged while also being
 * kept in alpha.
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
 * The theme editor's key style page: a grid of key borders (rounded, in several colours) and a bar
 * for the keys' opacity (0 to 100 percent).
 */
public class ThemeCustomizeKeyStyleFragment extends ThemeCustomizeFragmentBase {

    /**
     * The editor's default border comes first, followed by seven more colours; the eight entries
     * fill two rows of the four-column grid.
     */
    private static final int[] BORDERS = {
            ThemeCustomizeMiYuAct.DEFAULT_BORDER_COLOR, 0xFF000000, 0xFFFFFFFF, 0xFF999999,
            0xFFFF6F61, 0xFFFFB74D, 0xFF81C784, 0xFF64B5F6};
    private static final int MAX_ALPHA = 100;

    /**
     * Holds the bar's progress, 0 to MAX_ALPHA, so that a rebuilt view starts where the user left
     * it.
     */
    private int alpha;

    public static ThemeCustomizeKeyStyleFragment newInstance(int alpha, AbsDrawableBuilder keyStyle) {
        ThemeCustomizeKeyStyleFragment fragment = new ThemeCustomizeKeyStyleFragment();
        fragment.alpha = alpha;
        fragment.selected = keyStyle;
        return fragment;
    }

    @Override
    protected int getItemHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.theme_customize_fragments_grid_key_item_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        builders = new AbsDrawableBuilder[BORDERS.length];
        for (int i = 0; i < BORDERS.length; i++) {
            // Each colour is wrapped in a one-element array, which is the colour-array form this
            // builder takes along with the radius and stroke.
            builders[i] = new GradientDrawableBuilder(ThemeCustomizeMiYuAct.CORNER_RADIUS, ThemeCustomizeMiYuAct.STROKE_WIDTH, new int[]{BORDERS[i]});
        }
        return createSwatchPage(MAX_ALPHA, alpha, ThemeCustomizeMiYuAct.ThemeCustomizeEvents.KEY_STYLE_ALPHA_EVENT,
                ThemeCustomizeMiYuAct.ThemeCustomizeEvents.KEY_STYLE_BACKGROUND_EVENT);
    }

    @Override
    protected int barValue(int progress) {
        // Stored so onCreateView can restore it, and returned as it is, with no scaling to 255.
        alpha = progress;
        return alpha;
    }
}
