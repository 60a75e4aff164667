package com.ralberen.keyboard.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * <Pre>
 * 屏幕工具: screen width, and room for the system status bar above a page's top view.
 * </Pre>
 */
public class ScreenUtils2 {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not name one.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Sets the view's top padding to the status bar height, so that what it holds (or the view
     * itself, when it is an empty spacer of wrapped height) starts below the status bar.
     */
    public static void setStatusBarPadding(Context context, View view) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), getStatusBarHeight(context), view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Takes the view out of the layout that holds it.
     */
    public static void removeView(Context context, View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
