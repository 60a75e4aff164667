/*
 * An ImageButton that passes the same AT_MOST spec for both width and height. It takes the size
 * from either the width or the height spec and reduces it by the top and bottom padding.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {
    public CustomImageButton(Context context) {
        super(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int newWidthMeasureSpec;
        // Uses the width size when the width is exact and positive, or when the height is not an
        // exact positive size and the width is larger; otherwise it uses the height size. Example:
        // width EXACTLY 120 with top and bottom padding of 10 each gives AT_MOST 100 for both
        // dimensions.
        if ((width == MeasureSpec.EXACTLY && size > 0) || (height != MeasureSpec.EXACTLY || heightSize <= 0) && size > heightSize) {
            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST) - getPaddingTop() - getPaddingBottom();
        } else {
            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST) - getPaddingTop() - getPaddingBottom();
        }
        super.onMeasure(newWidthMeasureSpec, newWidthMeasureSpec);
    }
}
