package com.ralberen.biz.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** View helpers of the ad layer. */
public class ViewUtils {

    /** Detaches an SDK-made view from any parent, so that it can be added to another container. */
    public static void adjustView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
