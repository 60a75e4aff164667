package com.ralberen.keyboard.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** Changes the layout params of a view whose parent type is not known beforehand. */
public class ViewLayoutUtil {

    /** Sets the view's height (px, or MATCH_PARENT -1 / WRAP_CONTENT -2). */
    public static void setLayoutHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /** Sets the view's gravity in its parent, for the parents that have one. */
    public static void setGravity(View view, int gravity) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            if (((FrameLayout.LayoutParams) params).gravity != gravity) {
                ((FrameLayout.LayoutParams) params).gravity = gravity;
                view.setLayoutParams(params);
            }
        } else if (params instanceof LinearLayout.LayoutParams) {
            if (((LinearLayout.LayoutParams) params).gravity != gravity) {
                ((LinearLayout.LayoutParams) params).gravity = gravity;
                view.setLayoutParams(params);
            }
        }
    }
}
