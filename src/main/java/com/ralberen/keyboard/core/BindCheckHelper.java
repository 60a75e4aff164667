package com.ralberen.keyboard.core;

import android.content.Context;

/**
 * Whether a phone entered on the login screen may be bound instead: only a WeChat or QQ account
 * that is signed in and has no phone yet can take one.
 */
public class BindCheckHelper {

    private final Context context;

    private BindCheckHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BindCheckHelper getInstance(Context context) {
        return new BindCheckHelper(context);
    }

    public boolean isBindEnabled() {
        return LoginHelper.isLogin(context) && !LoginHelper.hasBoundPhone(context)
                && !LoginHelper.isPhoneLogin(context);
    }
}
