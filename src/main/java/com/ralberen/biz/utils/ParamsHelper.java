package com.ralberen.biz.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.core.LoginHelper;

import java.util.HashMap;
import java.util.Locale;

/**
 * The parameters every server request carries. Each call returns a new map the caller may add to.
 */
public class ParamsHelper {

    /** The app and device: language, app version, system and model. */
    public static HashMap<String, String> getBaseParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("version", versionName(context));
        params.put("os", "android");
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("model", String.valueOf(Build.MODEL));
        return params;
    }

    /** The base parameters and the signed-in account (accid and login token "lt"; "" logged out). */
    public static HashMap<String, String> getCommonParams() {
        Context context = ContextUtils.getContext();
        HashMap<String, String> params = getBaseParams(context);
        params.put("accid", LoginHelper.getAccid(context));
        params.put("lt", LoginHelper.getToken(context));
        return params;
    }

    private static String versionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
