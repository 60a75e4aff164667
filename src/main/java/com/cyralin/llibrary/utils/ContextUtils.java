/*
 * Hands static callers the process's Application and a lazily made main-thread Handler, with many
 * alias getters that all lead to getApplication. init stores the application, sets the debug flags
 * of several holder classes from its debuggable flag and registers the activity stack;
 * getApplication asks ActivityThread on each call and runs init again when the process reports a
 * different application. Also checks whether a context's activity is finishing or a package is
 * installed, and reads or writes the clipboard.
 */
package com.cyralin.llibrary.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * 全局上下文与主线程 Handler。
 * The application is handed in by {@link #init(Application)} at start; before that it is taken
 * from the running process (ActivityThread), so early readers still get it.
 */
public class ContextUtils {

    private static Application sApplication;
    private static Handler sMainHandler;
    private static String sAppVersion;

    public static synchronized void init(Application application) {
        // A null application, or the one already held, is ignored, so the lifecycle callbacks are
        // registered once per application.
        if (application == null || application == sApplication) {
            return;
        }
        sApplication = application;
        // One chained assignment gives all four flags the same value, true only when
        // FLAG_DEBUGGABLE is set in the application's flags.
        AppUtil.isDebug = AppEnv.isDebug = DebugConfig.enabled = LibConfig.debug =
                (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The activity stack follows every activity of the process from here on.
        application.registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
    }

    /**
     * The running application. Taken from the process each time, so a host that replaces the
     * application (a test runner does, for each test) is followed; {@link #init} is then called
     * for the new one.
     */
    public static Application getApplication() {
        Application current = currentApplication();
        // When reflection fails, current is null and the stored application is returned as it is,
        // which is null if init never ran.
        if (current != null && current != sApplication) {
            init(current);
        }
        return sApplication;
    }

    /**
     * The reflected method is looked up once and reused; a failed lookup leaves it null, so the
     * next call tries again.
     */
    private static Method sCurrentApplication;

    @SuppressLint("PrivateApi")
    private static Application currentApplication() {
        try {
            if (sCurrentApplication == null) {
                // ActivityThread is a hidden framework class reached by reflection, hence the lint
                // suppression; any failure becomes null.
                sCurrentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Application) sCurrentApplication.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Context getContext() {
        return getApplication();
    }

    public static Context context() {
        return getApplication();
    }

    public static Context getAppContext() {
        return getApplication();
    }

    public static Context getApplicationContext() {
        return getApplication();
    }

    public static Resources getResources() {
        return getApplication().getResources();
    }

    public static Drawable getDrawable(int resId) {
        // Loads through the application's resources, so no activity theme is applied.
        return getResources().getDrawable(resId);
    }

    public static synchronized Handler getMainHandler() {
        // Made on first use under the class lock and bound to the main looper whatever thread
        // asks, so anything posted to it runs on the main thread.
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    /**
     * 记录当前 App 版本名（欢迎页写入），读版本名时优先用它。
     */
    public static void setAppVersion(String appVersion) {
        sAppVersion = appVersion;
    }

    public static String getAppVersion() {
        return sAppVersion;
    }

    /**
     * 从 Context 找到它所属的 Activity；不是 Activity 的返回 null。
     */
    private static Activity findActivity(Context context) {
        // Unwraps wrapper layers, such as a themed wrapper around an activity, until it meets an
        // Activity or a context that wraps nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Activity 已结束或正在结束（null 也算）。不属于 Activity 的 Context 不算结束。
     */
    public static boolean isActivityFinishing(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = findActivity(context);
        // An application or service context has no activity behind it, so it counts as still
        // usable.
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    public static boolean isActivityDestroyed(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isContextDestroyed(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isActivityInvalid(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isContextInvalid(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isInvalid(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or a null or empty package name gives false without asking the package
        // manager.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Only whether the lookup succeeds matters; an unknown package throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * 剪贴板第一条的文字，没有时为 null。
     */
    public static String getClipboardText() {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText turns a non-text item, such as a URI or an intent, into text, so the result
        // may be "" rather than null.
        CharSequence text = clip.getItemAt(0).coerceToText(getContext());
        return text == null ? null : text.toString();
    }

    public static boolean copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        // Replaces any earlier primary clip; "text" is only the clip's label.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }
}
