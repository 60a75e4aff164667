/*
 * Builds the second step of the tip flow: a bottom-anchored dialog as wide as the screen that
 * splits a dash-separated tip into up to four lines. Its confirm button stays disabled during a
 * three-second countdown shown on its label. After that, a tap runs the caller's listener and
 * closes the dialog. The Builder owns the dialog, the timer and a lifecycle observer. Every
 * dismissal runs release, which unregisters the observer and cancels the timer.
 */
package com.ralberen.keyboard.webview.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
 * 支付宝提示弹窗-2
 */
public class AlipayTip2Dialog extends Dialog {

    private AlipayTip2Dialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private AlipayTip2Dialog(Context context) {
        super(context);
    }

    public static class Builder implements View.OnClickListener {

        private AlipayTip2Dialog dialog;

        private View closeView;
        private TextView confirmView;
        private TextView messageView;
        private TextView tipView2;
        private TextView tipView3;
        private TextView tipView4;

        /**
         * Dash-separated text: the first part goes to the message view and the next three to tip
         * views 2 to 4.
         */
        private String tips;

        private BaseActivity activity;

        private DialogInterface.OnDismissListener dismissListener;
        private View.OnClickListener confirmListener;
        private GenericLifecycleObserver lifecycleObserver;

        /**
         * Started in create and cancelled in release; its callbacks write to confirmView.
         */
        private CountDownTimer countDownTimer;

        public Builder(BaseActivity activity) {
            this.activity = activity;
        }

        @SuppressLint("RestrictedApi")
        public Builder create(String tips) {

            this.tips = tips;

            dialog = new AlipayTip2Dialog(activity, R.style.dialog_bottom_style);

            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_alipay_tip2, null);

            closeView = rootView.findViewById(R.id.iv_close);
            confirmView = rootView.findViewById(R.id.tv_confirm);
            messageView = rootView.findViewById(R.id.tv_message);
            tipView2 = rootView.findViewById(R.id.tv_tips2);
            tipView3 = rootView.findViewById(R.id.tv_tips3);
            tipView4 = rootView.findViewById(R.id.tv_tips4);

            // If tips is null or empty, nothing is set or hidden, and the layout's own text and
            // visibility remain.
            if (!TextUtils.isEmpty(tips)) {

                // String.split drops trailing empty parts, so "a-b-" gives two parts and shows "a"
                // and "b" while hiding tips 3 and 4; any parts past the fourth are ignored.
                String[] tipArray = tips.split("-");
                // This check is needed because "-" alone splits to an empty array; the message is
                // then left unchanged and all three tip views are hidden.
                if (tipArray.length > 0) {
                    messageView.setText(tipArray[0]);
                }

                if (tipArray.length > 1) {
                    tipView2.setText(tipArray[1]);
                } else {
                    tipView2.setVisibility(View.GONE);
                }

                if (tipArray.length > 2) {
                    tipView3.setText(tipArray[2]);
                } else {
                    tipView3.setVisibility(View.GONE);
                }

                if (tipArray.length > 3) {
                    tipView4.setText(tipArray[3]);
                } else {
                    tipView4.setVisibility(View.GONE);
                }
            }

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils2.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(rootView, layoutParams);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialogInterface);
                    }
                    release();
                }
            });

            closeView.setOnClickListener(this);
            confirmView.setOnClickListener(this);

            lifecycleObserver = new GenericLifecycleObserver() {

                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismiss();
                    }
                }
            };
            activity.getLifecycle().addObserver(lifecycleObserver);

            // Sets the starting label at once, so the full count shows before the first tick.
            confirmView.setText("立即开启试用 3s");
            startCountDown();

            // Must come after setOnClickListener, which makes the view clickable again; until
            // onFinish the button ignores taps.
            confirmView.setClickable(false);

            return this;
        }


        /**
         * 确认按钮倒计时
         */
        private void startCountDown() {

            try {
                // Runs for 3000 ms with a tick about every 1000 ms.
                countDownTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long time) {

                        // The remaining milliseconds are rounded down to whole seconds, and one is
                        // added so the label never shows 0: 2999 ms gives 2, shown as 3s, and 999
                        // ms gives 0, shown as 1s.
                        long second = time / 1000 % 60;

                        confirmView.setText("立即开启试用 " + (second + 1) + "s");
                    }

                    @Override
                    public void onFinish() {

                        confirmView.setText("立即开启试用");
                        // Only here is the confirm button enabled, so a confirm tap can reach
                        // onClick only after the countdown ends.
                        confirmView.setClickable(true);
                    }
                };
                countDownTimer.start();
            } catch (Exception ignored) {
            }
        }

        /**
         * 释放资源
         */
        private void release() {

            if (activity != null
                    && activity.getLifecycle() != null
                    && lifecycleObserver != null) {
                activity.getLifecycle().removeObserver(lifecycleObserver);
            }

            // Stops the timer, so it does not keep updating the button of a dismissed dialog.
            countDownTimer.cancel();
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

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
                // Unlike the first step, this logs the show event before showing, so it is sent
                // even when the dialog is null.
                EventTracker.getInstance().track(
                        "80000408",
                        "page",
                        "",
                        "",
                        "",
                        "show");

                if (dialog != null) {
                    dialog.show();
                }
            } catch (Exception ignore) {
            }

        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.iv_close:

                    EventTracker.getInstance().track(
                            "80000408",
                            "page",
                            "",
                            "",
                            "",
                            "close");

                    dismiss();
                    activity.dismissDialog();
                    break;

                case R.id.tv_confirm:

                    EventTracker.getInstance().track(
                            "80000408",
                            "page",
                            "",
                            "",
                            "",
                            "click");

                    // The caller's listener runs with the dialog still open; the dialog is
                    // dismissed right after it returns.
                    if (confirmListener != null) {
                        confirmListener.onClick(view);
                    }
                    dismiss();
                    break;
            }
        }
    }
}
