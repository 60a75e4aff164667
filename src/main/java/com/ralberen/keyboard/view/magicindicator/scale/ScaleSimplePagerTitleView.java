/*
 * A centered, single-line text title for a pager indicator that holds a selected and a normal
 * color and reports where its drawn text sits, so an indicator can size itself to the text rather
 * than the whole view. Selection swaps between the two colors, while the swipe callbacks do
 * nothing here and are left for subclasses. Both colors start at 0 until the setters are called,
 * so set them before the first selection callback.
 */
package com.ralberen.keyboard.view.magicindicator.scale;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;

import com.ralberen.keyboard.core.PagerTitleView2;
import com.cyralin.llibrary.utils.ScreenUtils;

/**
 * 简单的PagerTitleView，只支持文本
 */
public class ScaleSimplePagerTitleView extends AppCompatTextView implements PagerTitleView2 {
    protected int selectedColor;
    protected int normalColor;

    public ScaleSimplePagerTitleView(Context context) {
        super(context, null);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        // Horizontal padding only, 10dp on each side, keeps neighbouring titles apart without
        // changing the height.
        int paddingX = ScreenUtils.dp2px(10.0F);
        setPadding(paddingX, 0, paddingX, 0);
        // A single line with an end ellipsis means long titles are cut to the view's width instead
        // of wrapping.
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {  // 滑出

    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {  // 滑入
    }

    @Override
    public int getContentLeft() {
        // For multi-line text the line with the most characters is measured, not the widest in
        // pixels; for "ab\nwxyz" it measures "wxyz".
        Rect bound = new Rect();
        String text = "";
        if (getText().toString().contains("\n")) {
            String[] split = getText().toString().split("\\n");
            for (String s : split) {
                if (s.length() > text.length()) {
                    text = s;
                }
            }
        } else {
            text = getText().toString();
        }
        getPaint().getTextBounds(text, 0, text.length(), bound);
        int contentWidth = bound.width();
        // Centers the measured text width on the view's middle in parent coordinates: with left
        // 100, width 200 and text width 80 this gives 100 + 100 - 40 = 160.
        return getLeft() + getWidth() / 2 - contentWidth / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        // Unlike getContentLeft, this is relative to the view itself, since getTop is not added;
        // the height spans the font's full top-to-bottom metrics, not the actual glyphs.
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        String text = "";
        if (getText().toString().contains("\n")) {
            String[] split = getText().toString().split("\\n");
            for (String s : split) {
                if (s.length() > text.length()) {
                    text = s;
                }
            }
        } else {
            text = getText().toString();
        }
        getPaint().getTextBounds(text, 0, text.length(), bound);
        int contentWidth = bound.width();
        // Mirrors getContentLeft: the same example gives 100 + 100 + 40 = 240.
        return getLeft() + getWidth() / 2 + contentWidth / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 + contentHeight / 2);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }
}
