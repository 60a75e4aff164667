/*
 * An AppCompatImageView that changes only how it is measured: the parent's height constraint is
 * dropped and the width constraint is used in its place.
 */
package com.ralberen.keyboard.zmoji_make.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LoadingImageView extends AppCompatImageView {

    public LoadingImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the two-argument constructor, so this one lets the view be declared
     * in XML.
     */
    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both dimensions, keeping the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
