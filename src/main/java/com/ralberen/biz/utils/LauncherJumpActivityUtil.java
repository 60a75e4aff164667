package com.ralberen.biz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyralin.llibrary.utils.AppUtils;

/**
 * Starts activities from contexts that are not activities (the keyboard service, the application)
 * through a trampoline activity: {@link JumpMiYuAct} in the main process, {@link JumpBusinessMiYuAct}
 * in the others. The trampoline runs the pending launch with itself as the context and finishes.
 * From an activity the launch runs at once.
 */
public class LauncherJumpActivityUtil {

    public interface LaunchCallback {
        void call(Context context);
    }

    private static LaunchCallback pending;

    public static void launch(Context context, LaunchCallback callback) {
        if (callback == null) {
            return;
        }
        if (context instanceof Activity) {
            callback.call(context);
            return;
        }
        synchronized (LauncherJumpActivityUtil.class) {
            pending = callback;
        }
        Class<?> trampoline = context.getPackageName().equals(AppUtils.getProcessName())
                ? JumpMiYuAct.class : JumpBusinessMiYuAct.class;
        Intent intent = new Intent(context, trampoline);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Runs the pending launch from the trampoline; returns false when there was none. */
    static boolean runPending(Activity trampoline) {
        LaunchCallback callback;
        synchronized (LauncherJumpActivityUtil.class) {
            callback = pending;
            pending = null;
        }
        if (callback == null) {
            return false;
        }
        callback.call(trampoline);
        return true;
    }
}
