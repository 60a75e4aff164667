package com.ralberen.keyboard.gif_design.view;

import android.content.Context;
import android.content.DialogInterface;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.DialogListener;

/**
 * The confirm dialog of the GIF pages: the app's ConfirmDialog with a message and OK / cancel,
 * whose answer goes to a DialogListener.
 */
public class ConfirmDialog extends com.ralberen.keyboard.ConfirmDialog {

    private DialogListener dialogListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Kind 0, the only one the pages use, asks to confirm the message.
     */
    public static ConfirmDialog create(Context context, int type, String message) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (dialog.dialogListener != null) {
                    dialog.dialogListener.onConfirm();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (dialog.dialogListener != null) {
                    dialog.dialogListener.onCancel();
                }
            }
        });
        return dialog;
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }
}
