/*
 * Reports screen size, orientation, status-bar height and dp conversions, and hides the soft
 * keyboard. Width and height are cached in two static fields filled by readScreenSize. Each size
 * getter first runs ensureSize, which rereads the display when the cache is empty or its shape no
 * longer matches the current orientation, and clearCache zeroes the fields to force a reread.
 * Status-bar height comes from the platform's own dimen resources, looked up by name.
 */
package com.cyralin.llibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕尺寸（缓存，{@link #clearCache()} 后重新读取）、状态栏、软键盘与 dp 换算。
 */
public class ScreenUtils {

    /**
     * Size in pixels; 0 in either field means never read or cleared, which ensureSize treats as a
     * cache miss.
     */
    private static int sScreenWidth;
    private static int sScreenHeight;

    private static void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ContextUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            // Without a WindowManager the metrics come from the application Resources, replacing
            // the empty DisplayMetrics made above.
            dm = ContextUtils.getResources().getDisplayMetrics();
        }
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
    }

    /**
     * 屏幕宽（px），随横竖屏变化：取时与缓存方向不符会重新读取。
     */
    public static int getScreenWidth() {
        ensureSize();
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        ensureSize();
        return sScreenHeight;
    }

    private static void ensureSize() {
        boolean landscape = isLandscape(ContextUtils.getContext());
        // Cached width greater than height counts as landscape, and a mismatch with the
        // configuration means the device has rotated since the read; for example, a cached
        // 1080x2340 while the configuration says landscape gives false != true, so the size is
        // reread as 2340x1080.
        if (sScreenWidth == 0 || sScreenHeight == 0 || (sScreenWidth > sScreenHeight) != landscape) {
            readScreenSize();
        }
    }

    /**
     * Zeroes both fields so the next getter call reads the display again.
     */
    public static void clearCache() {
        sScreenWidth = 0;
        sScreenHeight = 0;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return !isLandscape(context);
    }

    /**
     * 系统输入法默认在横屏时全屏（带编辑框）显示。
     */
    public static boolean isFullscreenMode(Context context) {
        return isLandscape(context);
    }

    public static int dp2px(float dp) {
        return DensityUtils.dp2px(dp);
    }

    public static int dp2px(int dp) {
        return DensityUtils.dp2px((float) dp);
    }

    public static int dip2px(float dp) {
        return DensityUtils.dp2px(dp);
    }

    public static int dip2px(int dp) {
        return DensityUtils.dp2px((float) dp);
    }

    /**
     * Returns the unrounded float from TypedValue, dp times the display density; at density 3.0,
     * 16 dp gives 48.0.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ContextUtils.getResources().getDisplayMetrics());
    }

    public static float dp(float dp) {
        return dpToPx(dp);
    }

    /**
     * 状态栏高度；窗口是全屏（FLAG_FULLSCREEN）时为 0。
     */
    public static int getStatusBarHeight(Context context, boolean portrait, Window window) {
        // A fullscreen window shows no status bar, so the lookup is skipped.
        if (window != null
                && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return 0;
        }
        Resources res = context.getResources();
        // getIdentifier returns 0 when no platform dimen has that name on this system.
        int id = res.getIdentifier(portrait ? "status_bar_height_portrait" : "status_bar_height_landscape",
                "dimen", "android");
        // Falls back to the generic name when the orientation-specific dimen is absent.
        if (id == 0) {
            id = res.getIdentifier("status_bar_height", "dimen", "android");
        }
        // Still 0 when neither resource exists.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Generic-name lookup only, with no fullscreen or orientation check; fitStatusBar uses this
     * one.
     */
    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 把占位 View 的高设成状态栏高度（沉浸式页面顶部）。
     */
    public static void fitStatusBar(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet attached to a parent may have no layout params, so full-width params are
        // created and their height is set below.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = getStatusBarHeight(context);
        view.setLayoutParams(lp);
    }

    public static void adjustStatusBarView(Context context, View view) {
        fitStatusBar(context, view);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        // With nothing focused, the decor view's window token still names the activity's window to
        // the input method.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideSoftInput(activity);
    }
}
