package com.ralberen.keyboard.theme.drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.ralberen.keyboard.util.DrawableUtils;

/**
 * A plain colour, or a top-to-bottom gradient of several colours; as a key style it has rounded
 * corners and a border of the first colour (sizes in dp).
 */
public class GradientDrawableBuilder extends AbsDrawableBuilder {
    private final int cornerRadius;
    private final int strokeWidth;
    private final int[] colors;

    /** A keyboard background of one colour or a gradient. */
    public GradientDrawableBuilder(int[] colors) {
        this(0, 0, colors);
    }

    /** A key style: transparent inside, a border of colors[0]. */
    public GradientDrawableBuilder(int cornerRadius, int strokeWidth, int[] colors) {
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.colors = colors;
    }

    @Override
    public Drawable createDrawable() {
        GradientDrawable drawable;
        if (strokeWidth > 0) {
            drawable = new GradientDrawable();
            drawable.setStroke(DrawableUtils.dpToPx(strokeWidth), colors[0]);
        } else if (colors.length > 1) {
            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        } else {
            drawable = new GradientDrawable();
            drawable.setColor(colors[0]);
        }
        if (cornerRadius > 0) {
            drawable.setCornerRadius(DrawableUtils.dpToPx(cornerRadius));
        }
        return drawable;
    }
}
