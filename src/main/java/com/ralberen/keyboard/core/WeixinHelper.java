/*
 * Answers whether WeChat is installed by asking LoginHelper.isWxInstalled with the application
 * context.
 */
package com.ralberen.keyboard.core;

import android.content.Context;

/** Whether WeChat is there to log in with. */
public class WeixinHelper {

    private final Context context;

    private WeixinHelper(Context context) {
        // Keeping the application context means a helper made from an activity holds no reference
        // to that activity.
        this.context = context.getApplicationContext();
    }

    public static WeixinHelper getInstance(Context context) {
        // Nothing is cached: each call builds a new helper.
        return new WeixinHelper(context);
    }

    public boolean isInstalled() {
        return LoginHelper.isWxInstalled(context);
    }
}
