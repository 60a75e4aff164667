package com.ralberen.keyboard.core;

/**
 * Hears the answer of a confirm dialog (gif_design.view.ConfirmDialog).
 */
public interface DialogListener {

    void onCancel();

    void onConfirm();
}
