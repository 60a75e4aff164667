/*
 * Shows one AlertDialog and maps its answers onto Callback.
 */
package com.ralberen.keyboard.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether the entered phone should be bound to the signed-in account or used to log in
 * with; backing out counts as cancel.
 */
public class BindChoiceHelper {

    /**
     * Exactly one method runs for each answer. A button tap closes the dialog without cancelling
     * it, so onCancel follows only a back press or another cancel, never a button.
     */
    public interface Callback {
        void onBind();

        void onLogin();

        void onCancel();
    }

    /** type 1: a phone number. */
    public void showChoice(Activity activity, String phone, int type, final Callback callback) {
        // The phone is placed in the question as given. The positive button binds, the negative
        // button logs in.
        new AlertDialog.Builder(activity)
                .setMessage("将手机号 " + phone + " 绑定到当前账号，还是用它登录？")
                .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onBind();
                    }
                })
                .setNegativeButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onLogin();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
