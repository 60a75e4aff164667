package com.ralberen.keyboard.core;

import android.content.Context;

import com.ralberen.keyboard.dialog.PayFailDialog;

/** What follows a failed payment. */
public class AppInstallChecker {

    /** Whether a pay app (Alipay or WeChat) is installed, so a retry can succeed. */
    public static boolean isInstalled(Context context) {
        return LoginHelper.isAlipayInstalled(context) || LoginHelper.isWxInstalled(context);
    }

    /** Offers to pay again in the pay-failed dialog. */
    public static void check(Context context, PayFailDialog.Builder.OnPayAgainListener listener) {
        new PayFailDialog.Builder(context).create().setOnPayAgainListener(listener).show();
    }
}
