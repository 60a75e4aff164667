package com.ralberen.keyboard.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Drawing helpers of the keyboard: dp and px, screen and window sizes, the night-mode filter that
 * is laid over theme colours, drawables and paints, toasts and the small key popups, and a few
 * device facts.
 * <p>
 * The night-mode filter darkens every theme colour towards the night mask colour, by the black
 * value of the geek settings (pref {@code geek_mode_night_mode_black_value}, 0 to 100). Without
 * night mode the filter is off and colours pass unchanged.
 */
public class DrawableUtils {

    private static final String TAG = "DrawableUtils";
    /** The preference keys of SettingsStore that the filter follows. */
    private static final String KEY_NIGHT_MODE = "night_mode";
    private static final String KEY_NIGHT_BLACK_VALUE = "geek_mode_night_mode_black_value";
    private static final int DEFAULT_NIGHT_BLACK_VALUE = 60;

    /** The last toast shown, so a screen can cancel it before leaving. */
    public static Toast toast;

    /** Brightness offset added to each colour channel (toggleNightMode sets -80 or 0). */
    private static int colorOffset = 0;
    /** Share of the night mask colour, 0 to 100; 0 leaves colours as they are. */
    private static int nightLevel = 0;
    private static int nightMaskColor = Color.BLACK;
    private static ColorFilter nightFilter;
    private static View backgroundView;

    private static PopupWindow keyPopup;

    // ---------------------------------------------------------------- context and sizes

    private static Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }

    private static DisplayMetrics metrics(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics();
        }
        Context app = appContext();
        return app != null ? app.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static float toPixels(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(null));
    }

    public static float dpToPxExact(float dp) {
        return toPixels(dp);
    }

    public static int dpToPx(float dp) {
        return (int) (toPixels(dp) + 0.5F);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)) + 0.5F);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int convertDpToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getDimensionPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float scaleDp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    /** Width and height of the screen in px. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Width and height of the current window's display in px. */
    public static int[] getCurWindowSize(Context context) {
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenSize(context);
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Distance in px from the top of the screen to the top of the view's window content. */
    public static int getStatusOffset(Context context, View view) {
        if (view != null) {
            Rect frame = new Rect();
            view.getWindowVisibleDisplayFrame(frame);
            if (frame.top > 0) {
                return frame.top;
            }
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The translation that moves the keyboard's window content out of sight below the screen. */
    public static float getHiddenTranslationY(Context context) {
        return getScreenSize(context)[1];
    }

    // ---------------------------------------------------------------- night-mode filter

    /** Re-reads night mode and its black value from the settings and rebuilds the filter. */
    public static void refresh() {
        Context app = appContext();
        if (app == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (prefs.getBoolean(KEY_NIGHT_MODE, false)) {
            nightLevel = prefs.getInt(KEY_NIGHT_BLACK_VALUE, DEFAULT_NIGHT_BLACK_VALUE);
        } else {
            nightLevel = 0;
        }
        rebuildFilter();
    }

    /** Night mode on, towards the given mask colour, at the black value of the settings. */
    public static void applyNightMode(int maskColor) {
        nightMaskColor = maskColor;
        Context app = appContext();
        nightLevel = app == null ? DEFAULT_NIGHT_BLACK_VALUE
                : PreferenceManager.getDefaultSharedPreferences(app).getInt(KEY_NIGHT_BLACK_VALUE, DEFAULT_NIGHT_BLACK_VALUE);
        rebuildFilter();
    }

    /** A new black value from the geek settings: the night filter (when on) takes it at once. */
    public static void applyBlackValue(int level) {
        if (nightLevel > 0) {
            nightLevel = level;
            rebuildFilter();
        }
    }

    public static void setColorOffset(int offset) {
        colorOffset = offset;
        rebuildFilter();
    }

    /** The share of the night mask in the filter, 0 to 100 (0: night mode off). */
    public static int getNightLevel() {
        return nightLevel;
    }

    /** Whether the night filter is on. */
    public static boolean isEnabled() {
        return nightFilter != null;
    }

    /** The keyboard's root view, redrawn whenever the filter changes. */
    public static void setBackgroundView(View view) {
        backgroundView = view;
        if (view != null) {
            tintDrawable(view.getBackground());
        }
    }

    /** The settings screen closed: the filter follows the settings again. */
    public static void onSettingsFinished() {
        refresh();
    }

    private static void rebuildFilter() {
        int level = Math.max(0, Math.min(100, nightLevel));
        if (level == 0 && colorOffset == 0) {
            nightFilter = null;
        } else {
            int keep = 255 * (100 - level) / 100;
            int mul = Color.rgb(keep, keep, keep);
            int add = Color.rgb(channel(Color.red(nightMaskColor) * level / 100 + colorOffset),
                    channel(Color.green(nightMaskColor) * level / 100 + colorOffset),
                    channel(Color.blue(nightMaskColor) * level / 100 + colorOffset));
            nightFilter = colorOffset < 0 && level == 0
                    ? new LightingColorFilter(Color.rgb(channel(255 + colorOffset), channel(255 + colorOffset), channel(255 + colorOffset)), 0)
                    : new LightingColorFilter(mul, add);
        }
        if (backgroundView != null) {
            tintDrawable(backgroundView.getBackground());
            backgroundView.invalidate();
        }
    }

    private static int channel(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** A theme colour as the night filter shows it (alpha kept). */
    public static int resolveColor(int color) {
        if (nightFilter == null) {
            return color;
        }
        int level = Math.max(0, Math.min(100, nightLevel));
        if (level == 0) {
            int keep = 255 + colorOffset;
            return Color.argb(Color.alpha(color), channel(Color.red(color) * keep / 255),
                    channel(Color.green(color) * keep / 255), channel(Color.blue(color) * keep / 255));
        }
        int keep = 100 - level;
        return Color.argb(Color.alpha(color),
                channel(Color.red(color) * keep / 100 + Color.red(nightMaskColor) * level / 100 + colorOffset),
                channel(Color.green(color) * keep / 100 + Color.green(nightMaskColor) * level / 100 + colorOffset),
                channel(Color.blue(color) * keep / 100 + Color.blue(nightMaskColor) * level / 100 + colorOffset));
    }

    public static int getColor(int color) {
        return resolveColor(color);
    }

    public static int getThemeColor(int color) {
        return resolveColor(color);
    }

    public static int toThemeColor(int color) {
        return resolveColor(color);
    }

    public static int getKeyTextColor(int color) {
        return resolveColor(color);
    }

    public static int dimenPx(int color) {
        return resolveColor(color);
    }

    public static int adjustColor(int color) {
        return resolveColor(color);
    }

    public static int checkColor(int color) {
        return resolveColor(color);
    }

    public static int toTintColor(int color) {
        return resolveColor(color);
    }

    /** The colour through the night filter, with its alpha set to percent (0 to 100) of opaque. */
    public static int withAlpha(int percent, int color) {
        int c = resolveColor(color);
        return Color.argb(channel(percent * 255 / 100), Color.red(c), Color.green(c), Color.blue(c));
    }

    public static int getAlphaColor(int percent, int color) {
        return withAlpha(percent, color);
    }

    public static int adjustAlpha(int percent, int color) {
        return withAlpha(percent, color);
    }

    /** The text colour of a keyboard style (1: dark keyboard, light text) at the alpha percent. */
    public static int getStyleColor(int percent, int keyboardStyle) {
        return withAlpha(percent, keyboardStyle == 1 ? Color.WHITE : Color.BLACK);
    }

    public static int toOpaqueColor(int color) {
        return color | 0xFF000000;
    }

    public static ColorFilter createColorFilter(int color) {
        return new PorterDuffColorFilter(resolveColor(color), PorterDuff.Mode.SRC_IN);
    }

    // ---------------------------------------------------------------- drawables

    /** Lays the night filter on the drawable (or clears it) and hands the drawable back. */
    public static Drawable tintDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (nightFilter != null) {
            drawable.setColorFilter(nightFilter);
        } else {
            drawable.clearColorFilter();
        }
        return drawable;
    }

    /** Paints the drawable in one colour. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    public static Drawable applyColorFilter(Drawable drawable, ColorFilter filter) {
        if (drawable != null) {
            drawable.setColorFilter(filter);
        }
        return drawable;
    }

    public static Drawable prepareDrawable(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable prepare(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable mutate(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable filterDrawable(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable applyThemeTint(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable applyThemeFilter(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable applyTheme(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable applyEmptyBackground(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable prepareBackground(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable requireDrawable(Drawable drawable) {
        return tintDrawable(drawable);
    }

    public static Drawable resetState(Drawable drawable) {
        return tintDrawable(drawable);
    }

    /** A mutable copy of the drawable (theme drawables are shared) with the night filter. */
    public static Drawable mutateDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        return tintDrawable(drawable.mutate());
    }

    /** A copy of a shared theme drawable with the night filter, so the original stays as it is. */
    public static Drawable loadDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable copy = state != null ? state.newDrawable().mutate() : drawable.mutate();
        return tintDrawable(copy);
    }

    public static Drawable getDrawable(Drawable drawable) {
        return loadDrawable(drawable);
    }

    public static Drawable getDrawable(int resId) {
        Context app = appContext();
        return app == null ? null : tintDrawable(app.getResources().getDrawable(resId));
    }

    /** The bitmap of the drawable, painted in the given colour. */
    public static Bitmap tintBitmap(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable copy = loadDrawable(drawable);
        copy.setColorFilter(new PorterDuffColorFilter(resolveColor(color), PorterDuff.Mode.SRC_IN));
        copy.setBounds(0, 0, w, h);
        copy.draw(canvas);
        return bitmap;
    }

    public static Bitmap tintBitmap(Bitmap source, int color) {
        return source == null ? null : tintBitmap(new BitmapDrawable(Resources.getSystem(), source), color);
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }

    /**
     * The picture of an emoji code point drawn into a square bitmap of {@code size} px, or null when
     * the code is no character or the size is none.
     */
    public static Bitmap getBitmap(int code, int size) {
        if (size <= 0 || !Character.isValidCodePoint(code)) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * 0.8F);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(new String(Character.toChars(code)), size / 2F, size / 2F - (fm.ascent + fm.descent) / 2F, paint);
        return bitmap;
    }

    public static StateListDrawable createStateListDrawable(Context context, int normalId, int pressedId, int selectedId) {
        Resources res = context.getResources();
        return createStateListDrawable(context, normalId == 0 ? null : res.getDrawable(normalId),
                pressedId == 0 ? null : res.getDrawable(pressedId), selectedId == 0 ? null : res.getDrawable(selectedId), null);
    }

    public static StateListDrawable createStateListDrawable(Context context, Drawable normal, Drawable pressed, Drawable selected) {
        return createStateListDrawable(context, normal, pressed, selected, null);
    }

    /** Pressed, selected and disabled states over the normal drawable (null: that state not drawn apart). */
    public static StateListDrawable createStateListDrawable(Context context, Drawable normal, Drawable pressed,
                                                            Drawable selected, Drawable disabled) {
        StateListDrawable list = new StateListDrawable();
        if (pressed != null) {
            list.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            list.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (disabled != null) {
            list.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (normal != null) {
            list.addState(new int[]{}, normal);
        }
        return list;
    }

    /** Text colours for pressed, selected, normal and disabled. */
    public static ColorStateList createColorStateList(int pressed, int selected, int normal, int disabled) {
        return new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{pressed, selected, disabled, normal});
    }

    /** A filled rectangle with round corners (radius in dp). */
    public static GradientDrawable createRoundDrawable(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(toPixels(radiusDp));
        return drawable;
    }

    // ---------------------------------------------------------------- paints and text

    /** Lays the night filter on the paint (or clears it). */
    public static Paint tintPaint(Paint paint) {
        if (paint != null) {
            paint.setColorFilter(nightFilter);
        }
        return paint;
    }

    public static Paint preparePaint(Paint paint) {
        return tintPaint(paint);
    }

    public static Paint filterPaint(Paint paint) {
        return tintPaint(paint);
    }

    public static Paint applyPaintFilter(Paint paint) {
        return tintPaint(paint);
    }

    public static Paint resetPaint(Paint paint) {
        return tintPaint(paint);
    }

    public static Paint requirePaint(Paint paint) {
        return tintPaint(paint);
    }

    public static Paint resetState(Paint paint) {
        return tintPaint(paint);
    }

    public static float measureText(Paint paint, String text) {
        return text == null ? 0F : paint.measureText(text);
    }

    public static float measureTextWidth(Paint paint, String text) {
        return measureText(paint, text);
    }

    public static boolean isAsciiChar(char c) {
        return c < 128;
    }

    /** The items joined by the separator, or null when there are none. */
    public static String joinList(String separator, List<?> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /** The url with the scheme prefix put in front when it has no scheme. */
    public static String addPrefix(String url, String prefix) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("//")) {
            url = url.substring(2);
        }
        return prefix + url;
    }

    /** A name safe in a file name: spaces, dots and separators become '_' (dots kept if asked). */
    public static String formatName(String name, boolean keepDots) {
        if (name == null) {
            return "";
        }
        String pattern = keepDots ? "[\\s/\\\\:*?\"<>|]" : "[\\s/\\\\:*?\"<>|.]";
        return name.replaceAll(pattern, "_");
    }

    // ---------------------------------------------------------------- toasts and popups

    public static void showToast(final Context context, final CharSequence message, final int duration) {
        if (context == null || message == null) {
            return;
        }
        // The scene backup's workers report from their own threads: the toast is shown on the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, message, duration);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, duration);
        toast.show();
    }

    public static void show(Context context, CharSequence message, int duration) {
        showToast(context, message, duration);
    }

    /**
     * A short hint over the keyboard: the text in a bubble at (x, y) of the screen, width and height
     * -1 to wrap the text; it goes away on a touch outside when {@code outsideTouchable}.
     */
    public static PopupWindow showTextPopup(Context context, CharSequence text, int textColor, int x, int y, int width,
                                            int height, int gravity, boolean outsideTouchable, int animationStyle,
                                            boolean fromKey) {
        return showIconPopup(context, text, null, textColor, x, y, width, height, gravity, outsideTouchable, animationStyle, fromKey);
    }

    public static PopupWindow showIconPopup(Context context, CharSequence text, Drawable icon, int textColor, int x, int y,
                                            int width, int height, int gravity, boolean outsideTouchable,
                                            int animationStyle, boolean fromKey) {
        if (keyPopup != null && keyPopup.isShowing()) {
            keyPopup.dismiss();
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int pad = dpToPx(context, 6);
        content.setPadding(pad, pad, pad, pad);
        content.setBackground(createRoundDrawable(resolveColor(0xE6333333), 6));
        if (icon != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(icon);
            content.addView(image);
        }
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(textColor != 0 ? textColor : Color.WHITE);
        label.setGravity(Gravity.CENTER);
        content.addView(label);
        PopupWindow popup = new PopupWindow(content, width > 0 ? width : LinearLayout.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(outsideTouchable);
        popup.setTouchable(false);
        if (animationStyle > 0) {
            popup.setAnimationStyle(animationStyle);
        }
        View anchor = backgroundView;
        if (anchor == null && context instanceof Activity) {
            anchor = ((Activity) context).getWindow().getDecorView();
        }
        if (anchor == null || anchor.getWindowToken() == null) {
            return null;
        }
        popup.showAtLocation(anchor, gravity, Math.max(0, x), Math.max(0, y));
        keyPopup = popup;
        return popup;
    }

    /** The view grown (or shrunk) by the factor around its centre. */
    public static void scaleView(View view, float factor) {
        if (view != null) {
            view.setScaleX(factor);
            view.setScaleY(factor);
        }
    }

    // ---------------------------------------------------------------- input method and keys

    /** Shows the soft input when {@code show} is true, hides it when false, toggles it when null. */
    public static void toggleInputMethod(Context context, Boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show == null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else if (show) {
            View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (context instanceof Activity) {
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Whether the candidate bar offers the emoji key: the system draws colour emoji from API 19. */
    public static boolean shouldShowEmojiKey(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void logKeyPress(char key, boolean wordChar) {
        Log.v(TAG, "key " + (int) key + (wordChar ? " word" : " other"));
    }

    // ---------------------------------------------------------------- device facts

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getVersionName() {
        Context app = appContext();
        if (app == null) {
            return "";
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel from the manifest's meta-data {@code UMENG_CHANNEL} (or {@code CHANNEL}). */
    public static String getChannelName() {
        Context app = appContext();
        if (app == null) {
            return "";
        }
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel == null) {
                    channel = info.metaData.get("CHANNEL");
                }
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getStyleVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getHeapSize() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getHeapUsed() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }

    /** Total memory of the device in MB. */
    public static long getTotalMemory() {
        Context app = appContext();
        if (app == null) {
            return 0L;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / 1024L / 1024L;
    }

    public static void forceGc() {
        System.gc();
        System.runFinalization();
    }

    /** A touch-gesture helper of the keyboard view; it lets go of its view on release. */
    public static class GestureHelper {
        protected View view;

        public void release() {
            view = null;
        }
    }

    /** The same helper under the name the settings keyboard uses. */
    public static class PreferenceHelper extends GestureHelper {
    }
}
