package com.ralberen.keyboard.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Whether this app's keyboard is enabled and chosen as the default input method, the system's
 * input method picker, and the flag of the first "set as default" guide.
 */
public class DefaultInputMethodUtil {

    /** Set once the first-time "set as default" guide was shown. */
    private static final String KEY_FIRST_SET_DEFAULT_DONE = "first_set_default_done";

    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the system's default input method is one of this app's. */
    public static boolean isDefaultInputMethod(Context context) {
        if (context == null) {
            return false;
        }
        String current = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return !TextUtils.isEmpty(current) && current.startsWith(context.getPackageName() + "/");
    }

    public static boolean isDefaultInputMethod() {
        return isDefaultInputMethod(appContext());
    }

    /** Whether the user has enabled this app's keyboard in the system settings. */
    public static boolean isInputMethodEnabled(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        List<InputMethodInfo> enabled = imm.getEnabledInputMethodList();
        if (enabled == null) {
            return false;
        }
        for (InputMethodInfo info : enabled) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the keyboard is the one that shows in text fields (it is the default). */
    public static boolean isShown() {
        return isDefaultInputMethod(appContext());
    }

    /** Opens the system's input method picker. */
    public static void showPicker(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showInputMethodPicker();
        }
    }

    public static void switchInputMethod(Context context) {
        showPicker(context);
    }

    /** Once the keyboard is enabled but not yet the default, the picker lets the user choose it. */
    public static void checkAndSetDefault(Context context) {
        if (isInputMethodEnabled(context) && !isDefaultInputMethod(context)) {
            showPicker(context);
        }
    }

    /** Whether the first-time "set as default" guide is still to come. */
    public static boolean needsSetDefault() {
        Context context = appContext();
        return context != null && !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_FIRST_SET_DEFAULT_DONE, false);
    }

    public static boolean isDefault() {
        return needsSetDefault();
    }

    /** The first-time guide was shown. */
    public static void markDefaultSet() {
        Context context = appContext();
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(KEY_FIRST_SET_DEFAULT_DONE, true).apply();
        }
    }

    public static void requestDefault() {
        markDefaultSet();
    }
}
