/*
 * Base for dialogs that dim what lies behind them at 0.8 and size themselves to the smaller of the
 * screen width and a maximum-width resource, with content height. When a window token is given,
 * the dialog is attached to that window as an application-attached dialog that does not take
 * input-method focus. Subclasses supply their views through initContent and may override the
 * sizing and layout-param hooks.
 */
package com.ralberen.keyboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralberen.keyboard.R;

public abstract class AbsFloatBallDialog extends Dialog {

    public abstract void initContent();

    public AbsFloatBallDialog(Context context, IBinder token) {
        this(context, R.style.float_ball_dialog_style, token);
    }

    public AbsFloatBallDialog(Context context, int themeResId, IBinder token) {
        super(context, themeResId);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        configureLayoutParams(lp);
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if(token != null){
            lp.token = token;
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // initContent runs inside this constructor, before any subclass field initializers or
        // subclass constructor body have run.
        initContent();

        getWindow().setLayout(getDialogWidth(), getDialogHeight());
    }

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getDialogWidth() {
        return Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDimensionPixelSize(R.dimen.dialog_max_width));
    }

    public void configureLayoutParams(WindowManager.LayoutParams lp) {
        lp.dimAmount = 0.8f;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            Log.e("AbsFloatBallDialog", e.getMessage());
        }
    }
}
