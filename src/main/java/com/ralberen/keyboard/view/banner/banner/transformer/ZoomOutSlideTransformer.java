/*
 * Scales and fades each page by its distance from the centre. Position 0 is the centred page and
 * ±1 is one page width away. Pages beyond ±1 are not touched and keep their last values.
 */
package com.ralberen.keyboard.view.banner.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Pages shrink and fade as they slide away from the middle. */
public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position >= -1 && position <= 1) {
            final float height = view.getHeight();
            final float width = view.getWidth();
            // For example, at position 0.1 the scale is 0.9 and the alpha is 0.5 + (0.05 / 0.15) ×
            // 0.5 ≈ 0.67. From |position| 0.15 outward the scale stays at 0.85 and the alpha at
            // 0.5.
            final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            final float vertMargin = height * (1 - scaleFactor) / 2;
            final float horzMargin = width * (1 - scaleFactor) / 2;

            view.setPivotY(0.5f * height);
            view.setPivotX(0.5f * width);
            // The shrunk page is shifted toward the centre by most of the side margin its scaling
            // opened up.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
