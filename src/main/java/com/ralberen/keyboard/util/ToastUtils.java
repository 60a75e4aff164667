package com.ralberen.keyboard.util;

import android.content.Context;

/** Toasts of the keyboard and its screens; a new toast replaces the one still showing. */
public class ToastUtils {

    public static void showToast(Context context, CharSequence message, int duration) {
        DrawableUtils.showToast(context, message, duration);
    }

    public static void show(Context context, CharSequence message, int duration) {
        DrawableUtils.showToast(context, message, duration);
    }
}
