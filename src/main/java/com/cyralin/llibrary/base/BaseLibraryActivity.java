/*
 * A FragmentActivity base that holds one loading dialog, created on first use and shown or
 * dismissed by subclasses. showDialog does nothing once the page is finishing or destroyed.
 * onDestroy dismisses the dialog before the activity goes.
 */
package com.cyralin.llibrary.base;

import android.support.v4.app.FragmentActivity;

import com.cyralin.llibrary.view.loading.WProgressDialogWithNoBg;

/**
 * 库里页面的基类：等待框（{@link #showDialog()} / {@link #dismissDialog()}）和结束判断。
 */
public class BaseLibraryActivity extends FragmentActivity {

    private WProgressDialogWithNoBg loadingDialog;

    /**
     * 显示等待框（页面已结束时不显示）。
     */
    public void showDialog() {
        if (isDestroy()) {
            return;
        }
        // The dialog is created once and then reused, and the isShowing check prevents a second
        // show.
        if (loadingDialog == null) {
            loadingDialog = WProgressDialogWithNoBg.create(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void finishSelf() {
        finish();
    }

    /**
     * 页面已销毁或正在结束。
     */
    public boolean isDestroy() {
        return isFinishing() || isDestroyed();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        dismissDialog();
        super.onDestroy();
    }
}
