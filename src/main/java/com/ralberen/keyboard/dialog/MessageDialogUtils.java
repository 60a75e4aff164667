/*
 * Shows a one-button message dialog built on ConfirmDialog, using the prompt string resource when
 * the title is null and the text "null" when the message is null. When an anchor view is given,
 * the dialog window takes that view's window token and the attached-dialog type, so it is tied to
 * the anchor's window. Any exception while preparing or showing is printed and the dialog is
 * dismissed.
 */
package com.ralberen.keyboard.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.R;

public class MessageDialogUtils {
    public static void show(Context context, View anchorView, String title, String msg, final int cancelForWhat) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        if (title == null) {
            dialog.setTitle(R.string.prompt);
        } else {
            dialog.setTitle(title);
        }
        if (msg == null) {
            msg = "null";
        }
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        try {
            if (anchorView != null) {
                // A detached anchor gives a null window token, and show() can then throw; the
                // catch below dismisses the dialog in that case.
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                // 菜单与view绑定
                wl.token = anchorView.getWindowToken();
                // 设置窗口类型
                wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(wl);
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            //有可能要show的对话框类型报非法异常，关闭之
            dialog.dismiss();
        }
    }
}
