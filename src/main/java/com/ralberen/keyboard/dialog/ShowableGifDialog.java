/*
 * Subclass of ConfirmDialog that passes constructor arguments through and overrides isShowable to
 * return true for any context.
 */
package com.ralberen.keyboard.dialog;

import android.content.Context;

import com.ralberen.keyboard.ConfirmDialog;

public class ShowableGifDialog extends ConfirmDialog {

    public ShowableGifDialog(Context context) {
        super(context);
    }

    public ShowableGifDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected boolean isShowable(Context context) {
        return true;
    }

}
