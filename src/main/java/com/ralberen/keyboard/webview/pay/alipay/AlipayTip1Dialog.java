/*
 * Builds the first step of a two-step tip flow as a dialog anchored to the bottom of the screen
 * and as wide as the screen. The nested Builder owns the dialog: create must run before show, and
 * dismiss clears the reference, so later show calls do nothing and isShowing returns false.
 * Confirming opens AlipayTip2Dialog with the same tip text and confirm listener, then closes this
 * one. A lifecycle observer added in create dismisses the dialog when the activity is destroyed,
 * and the dismiss callback removes that observer again.
 */
package com.ralberen.keyboard.webview.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;

/**
 * 支付宝提示弹窗-1
 */
public class AlipayTip1Dialog extends Dialog {

    /**
     * Private so that dialogs are made only through Builder.create, which supplies the
     * bottom-sheet style.
     */
    private AlipayTip1Dialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private AlipayTip1Dialog(Context context) {
        super(context);
    }

    public static class Builder implements View.OnClickListener {

        /**
         * Null before create and after dismiss; show, dismiss and isShowing all check it first.
         */
        private AlipayTip1Dialog dialog;

        private View closeView;
        private View confirmView;
        private TextView messageView;

        /**
         * Not shown here; kept only to pass on to the second-step dialog on confirm.
         */
        private String tip;

        private BaseActivity activity;

        private DialogInterface.OnDismissListener onDismissListener;
        /**
         * Never called by this dialog; handed to the second step's confirm button instead.
         */
        private View.OnClickListener clickListener;
        private GenericLifecycleObserver lifecycleObserver;

        public Builder(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * The lint suppression is needed because GenericLifecycleObserver is a restricted
         * support-library API.
         */
        @SuppressLint("RestrictedApi")
        public Builder create(String tip) {

            this.tip = tip;

            dialog = new AlipayTip1Dialog(activity, R.style.dialog_bottom_style);

            // Inflated with a null parent, so the root's XML layout params are dropped and the
            // params built below apply instead.
            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_alipay_tip1, null);

            closeView = rootView.findViewById(R.id.iv_close);
            confirmView = rootView.findViewById(R.id.tv_confirm);
            messageView = rootView.findViewById(R.id.tv_message);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils2.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(rootView, layoutParams);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);

            // Runs on every dismissal path, including close, confirm and activity destruction: the
            // caller's listener runs first, then the observer is unregistered so the activity does
            // not keep this builder alive.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(dialogInterface);
                    }
                    removeLifecycleObserver();
                }
            });

            closeView.setOnClickListener(this);
            confirmView.setOnClickListener(this);

            // Dismisses the dialog if the activity is destroyed while it is still open.
            lifecycleObserver = new GenericLifecycleObserver() {

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismiss();
                    }
                }
            };
            activity.getLifecycle().addObserver(lifecycleObserver);

            return this;
        }

        /**
         * 移除声明周期回调
         */
        private void removeLifecycleObserver() {

            // The checks let this run safely even if create never registered an observer.
            if (activity != null
                    && activity.getLifecycle() != null
                    && lifecycleObserver != null) {
                activity.getLifecycle().removeObserver(lifecycleObserver);
            }
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Exceptions from dismissing are swallowed, and nulling the field makes repeat calls do
         * nothing.
         */
        public void dismiss() {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception ignore) {
            }
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void show() {

            try {
                if (dialog != null) {
                    dialog.show();
                }

                // The show event is logged even when the dialog is null, but it is skipped if
                // dialog.show throws.
                EventTracker.getInstance().track(
                        "80000407",
                        "page",
                        "",
                        "",
                        "",
                        "show");
            } catch (Exception ignore) {
            }

        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.iv_close:

                    EventTracker.getInstance().track(
                            "80000407",
                            "page",
                            "",
                            "",
                            "",
                            "close");

                    dismiss();
                    // After closing its own dialog, the builder also calls the activity's
                    // dismissDialog.
                    activity.dismissDialog();
                    break;

                case R.id.tv_confirm:

                    EventTracker.getInstance().track(
                            "80000407",
                            "page",
                            "",
                            "",
                            "",
                            "click");

                    // The second step is built and shown before this dialog closes; closing it
                    // still fires this dialog's dismiss listener.
                    new AlipayTip2Dialog.Builder(activity)
                            .create(tip)
                            .setOnConfirmListener(clickListener)
                            .show();

                    dismiss();
                    break;

            }
        }
    }
}
