/*
 * Shows a dialog with a transparent window whose only content is a white LoadingView. The spinner
 * starts in onStart and stops in onStop, so it turns only while the dialog is shown. Instances
 * come only from create.
 */
package com.cyralin.llibrary.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 无背景的等待框：只有居中的加载动画（{@link LoadingView}），显示时转动。
 */
public class WProgressDialogWithNoBg extends Dialog {

    private final LoadingView loadingView;

    private WProgressDialogWithNoBg(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView = new LoadingView(context);
        loadingView.setColor(Color.WHITE);
        setContentView(loadingView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside the dialog do not close it; the back key keeps the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    public static WProgressDialogWithNoBg create(Context context) {
        return new WProgressDialogWithNoBg(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadingView.start();
    }

    @Override
    protected void onStop() {
        loadingView.stop();
        super.onStop();
    }
}
