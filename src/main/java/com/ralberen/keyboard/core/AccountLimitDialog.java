package com.ralberen.keyboard.core;

import android.app.AlertDialog;
import android.content.Context;

/** Explains the account limit that the login screen's hint refers to. */
public class AccountLimitDialog {

    private final AlertDialog dialog;

    public AccountLimitDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setMessage("同一设备登录的账号数量有限，超出后将无法登录新账号。")
                .setPositiveButton("知道了", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
