/*
 * Shows one tab label as a centred, single-line TextView with 10 density-independent pixels of
 * side padding, ending in an ellipsis when too long. Selection sets the text colour and, when
 * given, the matching background; enter and leave do nothing here, so subclasses can use them for
 * gradual effects. The content box is the measured text: its width centred horizontally and the
 * font's height centred vertically, which the indicator uses in content mode.
 */
package com.ralberen.keyboard.view.magicindicator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.ralberen.keyboard.core.PagerTitleView2;

/**
 * A text tab title: its text takes the selected colour while selected and the normal colour
 * otherwise; given background drawables switch with it.
 */
public class SimplePagerTitleView extends TextView implements PagerTitleView2 {
    /**
     * Both colours default to 0, a fully transparent ARGB value, until set.
     */
    protected int mSelectedColor;
    protected int mNormalColor;
    private Drawable mSelectBgDrawable;
    private Drawable mUnSelectedBgDrawable;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
        applyBackground(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
        applyBackground(false);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    /** Shows the selected or the unselected background, when either was given. */
    protected void applyBackground(boolean selected) {
        // With neither drawable set the current background is left untouched; with only one set,
        // the other state gets a null background.
        if (mSelectBgDrawable != null || mUnSelectedBgDrawable != null) {
            setBackground(selected ? mSelectBgDrawable : mUnSelectedBgDrawable);
        }
    }

    public void setSelectBgDrawable(Drawable drawable) {
        mSelectBgDrawable = drawable;
    }

    public void setUnSelectedBgDrawable(Drawable drawable) {
        mUnSelectedBgDrawable = drawable;
    }

    /**
     * Tight bounds of the glyphs drawn for the current text with the current paint.
     */
    private int textWidth() {
        Rect bound = new Rect();
        String text = getText().toString();
        getPaint().getTextBounds(text, 0, text.length(), bound);
        return bound.width();
    }

    @Override
    public int getContentLeft() {
        // Left in parent coordinates, centred on the view: left 100, width 120 and text width 60
        // give 130, and the right edge 190.
        return getLeft() + getWidth() / 2 - textWidth() / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        // Top and bottom come from the view's own height and the font's full top-to-bottom extent,
        // not from its position in the parent.
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + textWidth() / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 + contentHeight / 2);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        // Takes effect at the next select or deselect call.
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }
}
