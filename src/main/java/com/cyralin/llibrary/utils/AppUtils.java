/*
 * Gathers app facts from the package manager, the process and the preference store: process name,
 * the privacy and audit gates, first-open detection, version, channel, request parameters and an
 * MD5 helper. The context and the version set at start come through ContextUtils, so that version
 * takes precedence over the installed package's.
 */
package com.cyralin.llibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.cyralin.llibrary.constant.Constants;
import com.cyralin.llibrary.utils.cache.CacheHelper;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用信息与常用判断；上下文与主线程 Handler 同 {@link ContextUtils}。
 */
public class AppUtils extends ContextUtils {

    /** The main preference store's file (see CacheHelper). */
    public static final String SP_NAME = "MainPreferenceProvider";

    private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";
    /**
     * Null until isFirstOpen first runs, then fixed for the life of the process, so every later
     * call in the same run gives the same answer even after the time has been stored.
     */
    private static Boolean sFirstOpen;

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 当前进程名。
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Before Android 9 the name is read from /proc/self/cmdline, whose arguments are separated
        // by zero bytes, reading at most 256 bytes. Only the part before the first zero is kept,
        // so "pkg:remote\0..." gives "pkg:remote"; if read returns -1, len stays 0 and the result
        // is "".
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int len = 0;
            while (len < n && buf[len] != 0) {
                len++;
            }
            return new String(buf, 0, len, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failed read falls back to the package name, which makes isSubProcess report the
            // main process.
            return getPackageName();
        }
    }

    /**
     * 不是主进程（进程名不等于包名）。
     */
    public static boolean isSubProcess(Context context) {
        // A secondary process name carries a suffix after the package, such as "pkg:remote", so it
        // differs from the package name.
        return !context.getPackageName().equals(getProcessName());
    }

    /**
     * 用户已同意隐私政策：隐私弹窗标记（默认 true 即还要弹）已被置为 false。
     */
    public static boolean isPrivacyAgreed() {
        // The flag defaults to true when the key is absent, so a fresh install counts as not yet
        // agreed.
        return !CacheHelper.getProcessBoolean(getContext(), "Business_p_p_dialog_key_v2", true);
    }

    /**
     * 可以展示广告：已同意隐私政策，且不在审核模式。
     */
    public static boolean isAdAllowed() {
        return isPrivacyAgreed() && !Constants.sAppAuditOnOff;
    }

    /**
     * 语录功能开着（审核模式下关闭）。
     */
    public static boolean isPhraseEnabled() {
        return !Constants.sAppAuditOnOff;
    }

    /**
     * 是否首次打开 App：首次打开的时间（{@link Constants#APP_FIRST_OPEN_TIME}）还没记下时，
     * 记下现在，这次运行期间都算首次打开。
     */
    public static synchronized boolean isFirstOpen() {
        if (sFirstOpen == null) {
            // A stored 0 means no time was recorded yet. Writing the current time makes every
            // later process start read a non-zero value and get false.
            long first = CacheHelper.getProcessLong(getContext(), Constants.APP_FIRST_OPEN_TIME, 0L);
            sFirstOpen = first == 0L;
            if (sFirstOpen) {
                CacheHelper.putProcessLong(getContext(), Constants.APP_FIRST_OPEN_TIME, System.currentTimeMillis());
            }
        }
        return sFirstOpen;
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, PACKAGE_ALIPAY);
    }

    /**
     * 打开另一个 App 的启动页，未安装或没有启动页时返回 false。
     */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // The caller may be a service or the application, which can start an activity only in a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * 本应用的版本名：欢迎页设过的优先（{@link ContextUtils#setAppVersion}），否则取安装包的。
     */
    public static String getVersionName() {
        String version = getAppVersion();
        // An empty string counts like null and falls back to the installed package's version name.
        if (version != null && version.length() > 0) {
            return version;
        }
        PackageInfo info = packageInfo(getContext());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Returns 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 渠道名：清单 application 的 meta-data "CHANNEL"，没有时为 ""。
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // The value goes through String.valueOf, so a numeric meta-data value such as 1001
            // comes back as "1001".
            Object channel = meta == null ? null : meta.get("CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 请求的应用参数（包名、版本、渠道），可再添加。
     */
    public static Map<String, String> getParams() {
        // Each call builds a new mutable map, so one caller's added parameters never reach
        // another's.
        Map<String, String> params = new HashMap<>();
        params.put("package", getPackageName());
        params.put("version", getVersionName());
        params.put("channel", getChannel(getContext()));
        return params;
    }

    /**
     * 32 位小写十六进制 MD5。
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null text is hashed as the empty string rather than failing.
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff"; %02x
                // keeps leading zeros, giving 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform is required to provide MD5, so this branch only rethrows the
            // checked exception as an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
