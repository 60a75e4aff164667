/*
 * A centered dialog showing a tip layout with one confirm button. Clicking the button logs a
 * tracking event, opens the system input method settings screen, notifies the optional
 * ConfirmListener and then dismisses. Every constructor ends in initView, so the content, window
 * size and padding are set up at construction, and setListener can be called at any time before
 * the click.
 */
package com.ralberen.keyboard.splash.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.R;
import com.cyralin.llibrary.utils.ScreenUtils;

public class InputMethodGuideDialog extends Dialog {

    /**
     * Optional; when null, the click still opens settings and dismisses.
     */
    private ConfirmListener listener;

    public static InputMethodGuideDialog newInstance(Context context) {
        return new InputMethodGuideDialog(context);
    }

    public InputMethodGuideDialog(@NonNull Context context) {
        // Applies the default dialog theme when no theme is given.
        this(context, R.style.time_slot_award_dialog);
    }

    public InputMethodGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected InputMethodGuideDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        // This path keeps the platform's default theme but builds the same content and window
        // setup.
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }


    private void initView(Context context) {
        // The layout is inflated with a null parent, so the dialog width comes from the window
        // params set below, not from the layout root's own params.
        View view = LayoutInflater.from(context).inflate(R.layout.lay_tip_dialog, null);
        view.findViewById(R.id.tv_make_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick("click");
                // Settings are started before the listener runs, and the dialog is dismissed only
                // after both.
                if (context != null) {
                    Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                    context.startActivity(intent);
                }
                if (listener != null) {
                    listener.onConfirm(v);
                }
                dismiss();
            }
        });
        setContentView(view);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The 30dp side and bottom padding on the decor view insets the MATCH_PARENT width, so the
        // content stays away from the screen edges.
        dialogWindow.getDecorView().setPadding(ScreenUtils.dp2px(30), 0, ScreenUtils.dp2px(30), ScreenUtils.dp2px(30));
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Tapping outside cancels the dialog without logging and without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Logs one fixed event with the given action as its last argument; the confirm button passes
     * "click".
     */
    public void reportClick(String action) {
        EventTracker.getInstance().track("30000208", "page", "privateremind", "privateremind", "", action);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface ConfirmListener {
        void onConfirm(View v);
    }
}
