/*
 * Builds and drives a bottom-anchored VIP offer dialog. VipDialogBuilder.create inflates the
 * layout, sizes the background, starts a countdown, loads goods prices through VipPurchaseManager
 * and starts a pulsing animation on the go button; show() then displays it. Selection state lives
 * in the views themselves: the long and short option views are kept mutually exclusive through
 * setSelected, and the agreement view's selected flag gates the purchase. The close button, the
 * countdown ending, the purchase hand-off and the activity's ON_DESTROY all route through
 * dismiss(). The dialog's dismiss listener forwards to the caller's listener and releases the
 * timer, the animator and the lifecycle observer. The private constructors leave the builder as
 * the only way to make the dialog.
 */
package com.ralberen.keyboard.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.core.VipPurchaseManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.constants.AppConstants;
import com.ralberen.keyboard.util.SizeTagHandler;
import com.ralberen.keyboard.webview.pay.alipay.AlipayTipDialog;
import com.cyralin.image.ImageLoader;

public class VipSecondAgainDialog extends Dialog {
    private VipSecondAgainDialog(Context context, int theme) {
        super(context, theme);
    }

    private VipSecondAgainDialog(Context context) {
        super(context);
    }

    /**
     * Holds every view reference plus the running timer and animator for one dialog. create must
     * be called before show. After dismiss the dialog field is null, so show does nothing visible
     * and isDialogShowing returns false.
     */
    public static class VipDialogBuilder implements View.OnClickListener {
        private BaseActivity activity;
        private VipSecondAgainDialog dialog;
        private CountDownTimer countDownTimer;
        private View closeButton;
        private ImageView goButton, bgImage, bgImage2, tipsBgImage;
        private TextView countdownText, leftTipsText, centerTipsText, agreementCheck, agreementServiceText;
        private AnimatorSet pulseAnimator; // 按钮脉冲动画
        private View longTermOption; // 长期选项
        private View shortTermOption;
        private DialogInterface.OnDismissListener onDismissListener;
        private VipPurchaseManager purchaseCallback;
        /**
         * Kept so that releaseResources can remove the exact observer that create added.
         */
        private GenericLifecycleObserver lifecycleObserver;

        public VipDialogBuilder(BaseActivity activity) {
            this.activity = activity;
        }

        @SuppressLint("RestrictedApi")
        public VipDialogBuilder create(VipPurchaseManager purchaseManager) {
            purchaseCallback = purchaseManager;
            dialog = new VipSecondAgainDialog(activity, R.style.dialog_bottom_style);
            View root = LayoutInflater.from(activity).inflate(R.layout.dialog_vip_second_again_layout, null);
            countdownText = root.findViewById(R.id.tv_countdown);
            closeButton = root.findViewById(R.id.iv_close);
            goButton = root.findViewById(R.id.iv_go);
            bgImage = root.findViewById(R.id.iv_bg);
            bgImage2 = root.findViewById(R.id.iv_bg2);
            tipsBgImage = root.findViewById(R.id.iv_tips_bg);
            leftTipsText = root.findViewById(R.id.tv_tips_left);
            centerTipsText = root.findViewById(R.id.tv_tips_center);
            longTermOption = root.findViewById(R.id.fl_option_long);
            shortTermOption = root.findViewById(R.id.fl_option_short);
            // This id comes from the image selector library's R class, and onClick matches the
            // same id.
            agreementCheck = root.findViewById(com.donkingliang.imageselector.R.id.tv_agreement);
            agreementServiceText = root.findViewById(R.id.tv_agreement_service);
            // The agreement starts checked when UserManager reports that the user has already
            // agreed.
            agreementCheck.setSelected(UserManager.INSTANCE.isAgreed());
            agreementCheck.setOnClickListener(this);
            agreementServiceText.setOnClickListener(this);
            //默认选中长期选项
            shortTermOption.setSelected(false);
            longTermOption.setSelected(true);
            // The background is screen-wide with a 375:504 aspect. Example: a 1080 px screen gives
            // a height of 1080*504/375 = 1451 after integer division.
            android.support.constraint.ConstraintLayout.LayoutParams layoutParams = (android.support.constraint.ConstraintLayout.LayoutParams) bgImage.getLayoutParams();
            layoutParams.width = ScreenUtils2.getScreenWidth(activity);
            layoutParams.height = layoutParams.width * 504 / 375;
            bgImage.setLayoutParams(layoutParams);
            ImageLoader.display(activity, tipsBgImage, R.drawable.bg_vip_second_tips_new);
            ImageLoader.display(activity, bgImage, R.drawable.bg_vip_second_again);
            ImageLoader.display(activity, bgImage2, R.drawable.bg_vip_second_again2);
            ImageLoader.display(activity, goButton, R.drawable.bg_vip_second_go);
            // The content is forced to screen width with wrapped height, so together with bottom
            // gravity it spans the full width at the bottom.
            ViewGroup.LayoutParams paramsLayout = new ViewGroup.LayoutParams(ScreenUtils2.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(root, paramsLayout);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM); // 底部对齐
            // Forwards to the caller's listener first, then stops the timer, the animation and the
            // lifecycle observer so none of them outlive the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(dialog);
                    }
                    releaseResources();
                }
            });
            closeButton.setOnClickListener(this);
            goButton.setOnClickListener(this);
            longTermOption.setOnClickListener(this);
            shortTermOption.setOnClickListener(this);
            //绑定生命周期
            lifecycleObserver = new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismiss();
                    }
                }
            };
            activity.getLifecycle().addObserver(lifecycleObserver);
            // 启动倒计时
            startCountdown(AppConstants.instance.getCountdownMillis());
            //加载商品数据
            purchaseManager.loadVipGoods(new VipPurchaseManager.Callback2() {
                @Override
                public void call() {
                    // The goods load is asynchronous, so the callback writes the price texts only
                    // if the dialog is still showing. A missing list element or field is
                    // swallowed, and the texts keep their current content.
                    if (isDialogShowing()) {
                        try {
                            centerTipsText.setText("直降" + purchaseManager.getVipGoods().svip_goods_list.get(0).custom.coupon_price_2 + "元");
                            // The coupon price is wrapped in a size tag that SizeTagHandler(28)
                            // renders, followed by plain unit text.
                            Spanned spanned = Html.fromHtml("<font><strong><size>" + purchaseManager.getVipGoods().svip_goods_list.get(0).custom.coupon_price + "</size></strong></font>" + "元", null, new SizeTagHandler(28));
                            leftTipsText.setText(spanned);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            // 按钮呼吸脉冲动画
            try {
                // Each axis runs the keyframes 1, 0.9, 1, 0.88, 1, 1, 1 over 1000 ms, about 167 ms
                // apart under the linear interpolator. The button therefore dips at about 167 ms
                // and 500 ms, then holds still from about 667 ms to the end of each cycle,
                // repeating until cancelled.
                ObjectAnimator animX = ObjectAnimator.ofFloat(goButton, "scaleX", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f);
                animX.setRepeatCount(ValueAnimator.INFINITE);
                animX.setDuration(1000);
                ObjectAnimator animY = ObjectAnimator.ofFloat(goButton, "scaleY", 1f, 0.9f, 1f, 0.88f, 1f, 1f, 1f);
                animY.setRepeatCount(ValueAnimator.INFINITE);
                animY.setDuration(1000);
                pulseAnimator = new AnimatorSet();
                pulseAnimator.setInterpolator(new LinearInterpolator());
                pulseAnimator.playTogether(animX, animY);
                pulseAnimator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        // 启动倒计时（分:秒:毫秒格式）
        private void startCountdown(Long millis) {
            try {
                StringBuffer buffer = new StringBuffer();
                // Ticks every 10 ms so the millisecond field keeps changing.
                countDownTimer = new CountDownTimer(millis, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        buffer.setLength(0);
                        // Example: 125437 ms left gives minutes 2, seconds 5 and mill 437, shown
                        // as 02:05:437. Minutes wrap at 60, so hours are not shown.
                        long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                        long seconds = (millisUntilFinished / 1000) % 60;
                        long mill = millisUntilFinished % 1000;
                        if (minutes < 10) {
                            buffer.append("0");
                        }
                        buffer.append(minutes);
                        buffer.append(":");
                        if (seconds < 10) {
                            buffer.append("0");
                        }
                        buffer.append(seconds);
                        buffer.append(":");
                        // Pads the millisecond field to three digits: 7 becomes 007 and 42 becomes
                        // 042.
                        if (mill < 10) {
                            buffer.append("00");
                        } else if (mill < 100) {
                            buffer.append("0");
                        }
                        if (mill == 1000) {
                            mill = 999;
                        }
                        buffer.append(mill);
                        countdownText.setText(buffer.toString());
                    }

                    @Override
                    public void onFinish() {
                        // On expiry this reports the same page event as the close button, but with
                        // "2" where the close button sends "1", then dismisses.
                        EventTracker.getInstance().track("80000394", "page", "", "", "2", "close");
                        dismiss();
                    }
                };
                countDownTimer.start();
            } catch (Exception e) {
            }
        }

        // 释放资源（防内存泄漏）
        private void releaseResources() {
            // 移除生命周期监听
            if (activity != null && activity.getLifecycle() != null && lifecycleObserver != null) {
                activity.getLifecycle().removeObserver(lifecycleObserver);
            }
            // Called from the dismiss listener, so it runs when the dialog is dismissed.
            countDownTimer.cancel();
            pulseAnimator.cancel();
        }

        public VipDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * Clears the dialog field after dismissing. Later calls from the timer, the lifecycle
         * observer or the buttons then do nothing.
         */
        public void dismiss() {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
            }
        }

        public boolean isDialogShowing() {
            return (dialog != null && dialog.isShowing());
        }

        public void show() {
            try {
                if (dialog != null) {
                    dialog.show();
                }
                EventTracker.getInstance().track("80000394", "page", "", "", "", "show");
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.donkingliang.imageselector.R.id.tv_agreement:
                    agreementCheck.setSelected(!agreementCheck.isSelected());
                    break;
                case R.id.tv_agreement_service:
                    WebBaseMiYuAct.startActivity(activity, ApiUrls.serviceAgreementUrl, true);
                    break;
                case R.id.iv_close:
                    dismiss();
                    EventTracker.getInstance().track("80000394", "page", "", "", "1", "close");
                    break;
                case R.id.fl_option_long:
                    shortTermOption.setSelected(false);
                    longTermOption.setSelected(true);
                    break;
                case R.id.fl_option_short:
                    shortTermOption.setSelected(true);
                    longTermOption.setSelected(false);
                    break;
                case R.id.iv_go:
                    // Without agreement, an AlipayTipDialog is shown instead. Confirming it marks
                    // the agreement selected and clicks the go button again, which then passes
                    // this check and goes on to purchase.
                    if (!agreementCheck.isSelected()) {
                        AlipayTipDialog.Builder alipayDialog = new AlipayTipDialog.Builder(activity).create("5");
                        alipayDialog.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                agreementCheck.setSelected(true);
                                goButton.performClick();
                            }
                        });
                        alipayDialog.show();
                        return;
                    }
                    // The click event records "2" for the short option and "1" otherwise. The same
                    // short-option flag tells showPurchaseDialog which option was chosen, and the
                    // dialog is passed before dismiss clears the field.
                    EventTracker.getInstance().track("80000394", "page", "", "", (shortTermOption.isSelected() ? "2" : "1"), "click");
                    purchaseCallback.showPurchaseDialog(shortTermOption.isSelected(), dialog);
                    dismiss();
                    break;
            }
        }
    }
}
