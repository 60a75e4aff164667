/*
 * Shows short toasts from any thread: every show overload ends in showWithGravity, which drops
 * null or empty text, builds the Toast on the application context and runs it at once on the main
 * thread or posts it to the main handler otherwise.
 */
package com.cyralin.llibrary.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短 Toast，任意线程可调（非主线程时转到主线程）；空文字不弹。
 */
public class ToastUtils {

    public static void show(CharSequence text) {
        showWithGravity(text, -1);
    }

    /**
     * @param gravity 如 Gravity.CENTER
     */
    public static void show(CharSequence text, int gravity) {
        showWithGravity(text, gravity);
    }

    public static void show(int resId) {
        show(ContextUtils.getResources().getString(resId));
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(text);
    }

    public static void showShort(Context context, CharSequence text) {
        show(text);
    }

    public static void showShort(int resId) {
        show(resId);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    /**
     * @param gravity 如 Gravity.CENTER；-1 为系统默认位置
     */
    public static void showWithGravity(final CharSequence text, final int gravity) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(ContextUtils.getContext(), text, Toast.LENGTH_SHORT);
                // -1 keeps the system's default position; any other value is applied with zero x
                // and y offsets.
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        // A Toast needs a looper thread, so off the main thread the runnable is posted and shows
        // after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            ContextUtils.getMainHandler().post(r);
        }
    }
}
