package com.ralberen.keyboard.core;

import android.content.Context;

import com.cyralin.llibrary.utils.ContextUtils;

/**
 * QQ login. The QQ SDK is not in the build, so a QQ login is always cancelled (code -2), as if
 * the user had backed out of it.
 */
public class QqHelper {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final Context context;

    private QqHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static QqHelper getInstance(Context context) {
        return new QqHelper(context);
    }

    public boolean isInstalled() {
        return ContextUtils.isAppInstalled(context, QQ_PACKAGE);
    }

    public void login(ThirdLoginCallback callback) {
        callback.onLoginFailed(3, -2, "");
    }
}
