/*
 * Fades the text between the base view's selected and normal colors as a page is swiped. It marks
 * the settled selection with a bold typeface rather than a color.
 */
package com.ralberen.keyboard.view.magicindicator.scale;

import android.content.Context;
import android.graphics.Typeface;

import com.ralberen.keyboard.view.magicindicator.ColorEvaluator;

/**
 * 顏色漸變
 */
public class ColorTransitionPagerTitleView extends ScaleSimplePagerTitleView {
    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {  // 滑出
        setTextColor(ColorEvaluator.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {  // 滑入
        setTextColor(ColorEvaluator.evaluate(enterPercent, normalColor, selectedColor));
    }

    @Override
    public void onSelected(int index, int totalCount) {        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTypeface(Typeface.DEFAULT);
    }
}
