/*
 * Bottom-anchored membership upgrade offer, built and driven through the nested builder. create
 * inflates the layout, sets a placeholder price and starts a countdown: the configured length
 * minus time since login. It also asks VipUpgradeHelper for the real price and pulses the buy
 * button, and showDialog then displays the dialog. Every dismissal passes through one dismiss
 * listener, which calls the caller's listener and then releases the timer, animation and lifecycle
 * observer. Buying needs the agreement ticked and hands the month or year choice to the helper.
 */
package com.ralberen.keyboard.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.VipUpgradeHelper;
import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.constants.AppConstants;
import com.ralberen.keyboard.util.SizeTagHandler;
import com.ralberen.keyboard.view.CountdownView;
import com.ralberen.keyboard.webview.pay.alipay.AlipayTipDialog;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.DensityUtils;

/**
 * Constructors are private, so instances come only from VipUpgradeDialogBuilder.
 */
public class VipUpgradeDialog extends Dialog {

    private VipUpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private VipUpgradeDialog(Context context) {
        super(context);
    }

    /**
     * Owns the dialog, its views, the timer and the animator. create must run before onClick or
     * dismissWithAnimation, which use the views it binds. dialog becomes null after
     * dismissWithAnimation or activity destruction.
     */
    public static class VipUpgradeDialogBuilder implements View.OnClickListener {

        private BaseActivity activity;
        private VipUpgradeDialog dialog;
        private View contentView;
        private OnDismissListener dismissListener;
        private CountdownView countdownView;
        private TextView priceText, originalPriceText;
        private View closeButton, monthOption, yearOption;
        private ImageView goButton;
        private ImageView topImage;
        private TextView agreementText, serviceAgreementText;
        private GenericLifecycleObserver lifecycleObserver;
        private CountDownTimer countDownTimer;
        private VipUpgradeHelper purchaseHelper;

        private AnimatorSet animatorSet;

        public VipUpgradeDialogBuilder(BaseActivity context) {
            activity = context;
        }

        @SuppressLint("RestrictedApi")
        public VipUpgradeDialogBuilder create(VipUpgradeHelper helper) {
            this.purchaseHelper = helper;
            dialog = new VipUpgradeDialog(activity, R.style.dialog_bottom_style);
            contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_vip_upgrade_layout, null);
            countdownView = contentView.findViewById(R.id.countdown_view);
            originalPriceText = contentView.findViewById(R.id.tv_yuanjia);
            priceText = contentView.findViewById(R.id.price_text);
            closeButton = contentView.findViewById(R.id.close_button);
            topImage = contentView.findViewById(R.id.top_image);
            goButton = contentView.findViewById(R.id.go_button);
            monthOption = contentView.findViewById(R.id.month_option);
            yearOption = contentView.findViewById(R.id.year_option);
            agreementText = contentView.findViewById(com.donkingliang.imageselector.R.id.tv_agreement);
            serviceAgreementText = contentView.findViewById(R.id.tv_agreement_service);
            // The agreement tick starts from the stored user choice, and month is the default
            // plan.
            agreementText.setSelected(UserManager.INSTANCE.isAgreed());
            agreementText.setOnClickListener(this);
            serviceAgreementText.setOnClickListener(this);
            yearOption.setSelected(false);
            monthOption.setSelected(true);
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // A placeholder price of 30 is shown until queryGoods returns; SizeTagHandler(35)
            // handles the custom size tag around it.
            priceText.setText(Html.fromHtml("升级永久会员<br><font color='#F44A30'><strong>仅需￥<size>30</size></strong></font>", null, new SizeTagHandler(35)));
            countdownView.setUnitStyle(R.drawable.bg_vip_upgrade_countdown, 0xFFF25545, 0xFFF25545);
            countdownView.setUnitLayout(DensityUtils.dp(36), DensityUtils.dp(25));
            countdownView.setTimeTextSize(17);
            ImageLoader.load(activity, goButton, R.drawable.bg_vip_upgrade_go);
            ImageLoader.load(activity, topImage, R.drawable.bg_vip_upgrade_top);
            // Content is as wide as the screen and as tall as it needs.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils2.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(contentView, params);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Runs on every dismissal of this dialog: the caller's listener is notified first,
            // then releaseResources stops the timer and animation.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                    releaseResources();
                }
            });
            closeButton.setOnClickListener(this);
            goButton.setOnClickListener(this);
            monthOption.setOnClickListener(this);
            yearOption.setOnClickListener(this);

            lifecycleObserver = new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // Dismissing here also fires the dismiss listener above, which removes this
                    // observer. Nulling dialog makes isShowing false and makes showDialog skip
                    // show.
                    if (event == Lifecycle.Event.ON_DESTROY && dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            };

            activity.getLifecycle().addObserver(lifecycleObserver);

            // The countdown is the configured length minus time since login. With 3,600,000 ms
            // configured and a login 600,000 ms ago, it starts at 3,000,000 ms and shows 00:50:00.
            // If that much time has already passed, the value is zero or negative, and
            // CountDownTimer.start calls onFinish at once.
            long diff = System.currentTimeMillis() - LoginHelper.getLoginTime();
            startCountdown(AppConstants.config.getCountdownMs() - diff);

            // The price is replaced with the first svip goods' custom price, but only while the
            // dialog is showing. Any failure, such as an empty goods list, is swallowed and the
            // placeholder stays.
            helper.queryGoods(new VipUpgradeHelper.PurchaseCallback() {
                @Override
                public void call() {
                    try {
                        if (isShowing()) {
                            priceText.setText(Html.fromHtml("升级永久会员<br><font color='#F44A30'><strong>仅需￥<size>" + helper.getGoodsBean().svip_goods_list.get(0).custom.price + "</size></strong></font>", null, new SizeTagHandler(35)));
                        }
                    } catch (Exception ignore) {
                    }
                }
            }, UserManager.INSTANCE.getMemberGoods().goods_ids);

            //添加晃动动画
            try {
                // Seven keyframes over 1000 ms give six steps of about 167 ms each. The button
                // dips to 0.90, returns, dips to 0.88, returns, then holds at 1 for about 333 ms
                // before repeating. X and Y share the same values, so it scales evenly.
                ObjectAnimator goButtonAnimatorScaleX = ObjectAnimator.ofFloat(goButton, "scaleX", 1f, 0.90f, 1f, 0.88f, 1f, 1f, 1f);
                goButtonAnimatorScaleX.setRepeatCount(ObjectAnimator.INFINITE);
                goButtonAnimatorScaleX.setDuration(1000);
                ObjectAnimator goButtonAnimatorScaleY = ObjectAnimator.ofFloat(goButton, "scaleY", 1f, 0.90f, 1f, 0.88f, 1f, 1f, 1f);
                goButtonAnimatorScaleY.setRepeatCount(ObjectAnimator.INFINITE);
                goButtonAnimatorScaleY.setDuration(1000);
                animatorSet = new AnimatorSet();
                // Linear interpolation set on the AnimatorSet applies to both children, so the
                // keyframes are evenly spaced in time.
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.playTogether(goButtonAnimatorScaleX, goButtonAnimatorScaleY);
                animatorSet.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Ticks once a second and writes the remaining time as zero-padded hours, minutes and
         * seconds.
         */
        private void startCountdown(Long millsInFuture) {
            try {
                countDownTimer = new CountDownTimer(millsInFuture, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // For 3,725,000 ms: 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds,
                        // shown as 01, 02, 05. Hours are not wrapped, so 100 hours or more shows
                        // three digits.
                        long hours = millisUntilFinished / (1000 * 60 * 60);
                        long minutes = (millisUntilFinished / (1000 * 60) % 60);
                        long second = (millisUntilFinished / 1000 % 60);

                        countdownView.setPartialTexts(
                                (hours < 10 ? "0" + hours : String.valueOf(hours)),
                                (minutes < 10 ? "0" + minutes : String.valueOf(minutes)),
                                (second < 10 ? "0" + second : String.valueOf(second)));
                    }

                    @Override
                    public void onFinish() {
                        // Logged with type "2", while the close button logs "1", so the two ways
                        // of closing are told apart in tracking.
                        EventTracker.getInstance().track("80000402", "page", "", "", "2", "close");
                        dismissWithAnimation();
                    }
                };
                countDownTimer.start();
            } catch (Exception ignore) {
            }
        }

        /**
         * Removing the observer stops a later ON_DESTROY from dismissing the dialog of a
         * finished builder. It relies on create having set the timer and the animator.
         */
        private void releaseResources() {
            if (activity != null && activity.getLifecycle() != null && lifecycleObserver != null) {
                activity.getLifecycle().removeObserver(lifecycleObserver);
            }
            countDownTimer.cancel();
            animatorSet.cancel();
        }

        /**
         * May be set before or after create, because the dismiss wrapper reads this field at
         * dismiss time.
         */
        public VipUpgradeDialogBuilder setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /**
         * Shrinks the content to nothing over 600 ms toward a point 30 dp from its right edge and
         * 20 dp from its bottom, then dismisses. Only the X animator has the listener, which is
         * enough since both run for the same time.
         */
        public void dismissWithAnimation() {
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(contentView, "scaleX", 0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(contentView, "scaleY", 0f);
            contentView.setPivotX(contentView.getWidth() - DensityUtils.dp(30));
            contentView.setPivotY(contentView.getHeight() - DensityUtils.dp(20));
            contentView.invalidate();
            scaleXAnimator.setDuration(600);
            scaleYAnimator.setDuration(600);
            scaleXAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The null check and reset make a second call, or one after a dismissal on
                    // destroy, do nothing here.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            scaleXAnimator.start();
            scaleYAnimator.start();
        }

        /**
         * False once dialog has been nulled by a dismissal made through this builder.
         */
        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        /**
         * The show event is logged with the caller's type even when dialog is null. Any exception
         * from show or tracking is swallowed.
         */
        public void showDialog(String type) {
            try {
                if (dialog != null) {
                    dialog.show();
                }
                EventTracker.getInstance().track("80000402", "page", "", "", type, "show");
            } catch (Exception ignore) {

            }
        }

        @Override
        public void onClick(View v) {
            String category = "page";
            switch (v.getId()) {
                case R.id.close_button:
                    dismissWithAnimation();
                    EventTracker.getInstance().track("80000402", category, "", "", "1", "close");
                    break;
                case com.donkingliang.imageselector.R.id.tv_agreement:
                    agreementText.setSelected(!agreementText.isSelected());
                    break;
                case R.id.tv_agreement_service:
                    WebBaseMiYuAct.startActivity(activity, ApiUrls.serviceAgreementUrl, true);
                    break;
                case R.id.go_button:
                    // Without the tick, a tip dialog opens. Confirming it ticks the agreement and
                    // clicks the button again, which then takes the purchase branch.
                    if (!agreementText.isSelected()) {
                        //未勾选协议告诉你下
                        AlipayTipDialog.Builder tipDialogBuilder = new AlipayTipDialog.Builder(activity).create("3");
                        tipDialogBuilder.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                agreementText.setSelected(true);
                                goButton.performClick();
                            }
                        });
                        tipDialogBuilder.show();
                    } else {
                        // The tracked plan is "2" for year and "1" for month. The same selection
                        // picks the plan passed to purchase, along with the member goods ids and
                        // this builder.
                        EventTracker.getInstance().track("80000402", category, "", "", yearOption.isSelected() ? "2" : "1", "click");
                        purchaseHelper.purchase(yearOption.isSelected(), UserManager.INSTANCE.getMemberGoods().goods_ids, "hysjtc", this);
                    }
                    break;
                case R.id.month_option:
                    // Month and year are kept mutually exclusive, and only their selected state is
                    // read when buying.
                    yearOption.setSelected(false);
                    monthOption.setSelected(true);
                    break;
                case R.id.year_option:
                    yearOption.setSelected(true);
                    monthOption.setSelected(false);
                    break;
            }
        }
    }

}
