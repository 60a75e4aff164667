/*
 * Builds a centered promotional dialog with a countdown, a pulsing purchase button, an agreement
 * toggle and a service-agreement link. It closes itself when the countdown ends or the host
 * activity is destroyed. initDialog() must run before show(): it creates the Dialog, starts the
 * timer and the pulse animation at once, observes the activity lifecycle and requests goods to
 * refresh the price text. Every dismissal path (close button, timer end, ON_DESTROY or an external
 * dismiss) goes through the Dialog's dismiss listener. That listener forwards to the caller's
 * listener and releases the timer, the animation and the observer. dismiss() clears the shared
 * dialog field, so isShowing() returns false afterwards.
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
import android.support.constraint.ConstraintLayout;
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
import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.core.VipPurchaseManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.constants.AppConstants;
import com.ralberen.keyboard.util.SizeTagHandler;
import com.ralberen.keyboard.view.CountdownView;
import com.ralberen.keyboard.webview.pay.alipay.AlipayTipDialog;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

public class VipExpireDialog extends Dialog {

    /**
     * Both constructors are private, so instances come only from VipExpireDialogBuilder.
     */
    private VipExpireDialog(Context context, int themeRes) {
        super(context, themeRes);
    }

    private VipExpireDialog(Context context) {
        super(context);
    }

    /**
     * The builder itself is the click listener for the close icon, the go button, the agreement
     * toggle and the service link; onClick tells them apart by id.
     */
    public static class VipExpireDialogBuilder implements View.OnClickListener {
        private BaseActivity activity;
        private DialogInterface.OnDismissListener dismissListener;
        private VipPurchaseManager goodsProvider;
        private CountDownTimer countDownTimer;
        private VipExpireDialog dialog;
        private View view;
        private CountdownView countdownView;
        private ImageView goButton;
        private GenericLifecycleObserver lifecycleObserver;
        private ImageView backgroundImage;
        private TextView discountText;
        private TextView priceText;
        private TextView agreementText;
        private TextView serviceAgreementText;
        private AnimatorSet pulseAnimator;

        public VipExpireDialogBuilder(BaseActivity activity) {
            this.activity = activity;
        }

        @SuppressLint("RestrictedApi")
        public VipExpireDialogBuilder initDialog(VipPurchaseManager goodsProvider) {
            this.goodsProvider = goodsProvider;
            dialog = new VipExpireDialog(activity, R.style.WeslyDialog);
            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_vip_expire_layout, null);
            countdownView = (CountdownView) contentView.findViewById(R.id.tvShowTime);
            // The close icon, kept only as a View because it only needs a click listener.
            view = contentView.findViewById(R.id.ivClose);
            goButton = (ImageView) contentView.findViewById(R.id.topgobtn);
            backgroundImage = (ImageView) contentView.findViewById(R.id.iv_bg);
            discountText = (TextView) contentView.findViewById(R.id.tv_tips2);
            priceText = (TextView) contentView.findViewById(R.id.tv_tips3);
            // This id comes from another library's R class, and the matching case in onClick uses
            // the same R, so the two must stay in step.
            agreementText = (TextView) contentView.findViewById(com.donkingliang.imageselector.R.id.tv_agreement);
            serviceAgreementText = (TextView) contentView.findViewById(R.id.tv_agreement_service);

            countdownView.setTimeTextSize(19);
            countdownView.setUnitLayout(DensityUtils.dp2px(42), DensityUtils.dp2px(30));
            countdownView.setTextBackground(R.drawable.bg_expire_countdown);
            view.setOnClickListener(this);
            goButton.setOnClickListener(this);

            // The view's selected state serves as the agreement checkbox and starts from the
            // stored consent.
            agreementText.setSelected(UserManager.INSTANCE.isAgreed());
            agreementText.setOnClickListener(this);
            serviceAgreementText.setOnClickListener(this);
            // This initial price text is replaced once goods load. SizeTagHandler(40) handles the
            // custom size tag, which Html.fromHtml does not support itself.
            priceText.setText(Html.fromHtml("下次续费仅需<font><strong><size>9.9</size></strong></font>￥/月",
                    null, new SizeTagHandler(40)));

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backgroundImage.getLayoutParams();
            params.width = ScreenUtils2.getScreenWidth(activity);
            // Keeps a 375:504 aspect ratio at full screen width. For example, width 1080 gives
            // 1080*504/375 = 544320/375, which truncates to 1451. Multiplying first avoids losing
            // precision to integer division.
            params.height = params.width * 504 / 375;
            backgroundImage.setLayoutParams(params);


            ImageLoader.load(activity, backgroundImage, R.drawable.bg_vip_expire);
            ImageLoader.load(activity, goButton, R.drawable.bg_vip_expire_go);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    (ScreenUtils2.getScreenWidth(activity)), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(contentView, layoutParams);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Runs for every dismissal path, so releaseResources() is always reached. The
            // parameter here shadows the builder's dialog field.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                    releaseResources();
                }
            });

            // Dismissing on ON_DESTROY keeps the dialog window from outliving its activity.
            lifecycleObserver = new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismiss();
                    }
                }
            };
            activity.getLifecycle().addObserver(lifecycleObserver);
            startCountDown(Long.valueOf(AppConstants.instance.getExpireCountdown()));
            // The callback ignores results unless the dialog is showing. A result that arrives
            // before show() or after dismissal leaves the initial text in place.
            goodsProvider.loadVipGoods(new VipPurchaseManager.Callback2() {
                @Override
                public void call() {
                    if (!isShowing()) {
                        return;
                    }
                    if (goodsProvider.getVipGoods() != null) {
                        try {
                            // Uses the first SVIP goods entry. A missing list, an empty list or a
                            // null field throws, the exception is swallowed, and the current texts
                            // stay.
                            String originalPrice = goodsProvider.getVipGoods().svip_goods_list.get(0).custom.original_price;
                            String price = goodsProvider.getVipGoods().svip_goods_list.get(0).custom.price;

                            priceText.setText(Html.fromHtml("下次续费仅需<font><strong><size>" + price + "</size></strong></font>￥/月",
                                    null, new SizeTagHandler(40)));
                            discountText.setText("原价￥" + originalPrice + "，直降" + (StringUtils.parseNumber(originalPrice) - StringUtils.parseNumber(price)) + "元");
                        } catch (Exception err) {
                        }
                    }
                }
            });

            try {
                // The seven keyframes are spread evenly over 1000 ms, so each segment lasts about
                // 167 ms. The button dips to 0.9 and then 0.88 in the first four segments and
                // holds at 1 for the last two, giving about 667 ms of pulse and 333 ms of rest per
                // loop. Both axes play together for a uniform scale and repeat until
                // releaseResources() cancels the set.
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(goButton,
                        "scaleX", 1.0f, 0.9f, 1f, .88f, 1f, 1f, 1f);
                scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
                scaleXAnim.setDuration(1000);

                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(goButton,
                        "scaleY", 1.0f, 0.9f, 1f, .88f, 1f, 1f, 1f);
                scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
                scaleYAnim.setDuration(1000);

                pulseAnimator = new AnimatorSet();
                pulseAnimator.setInterpolator(new LinearInterpolator());
                pulseAnimator.playTogether(scaleXAnim, scaleYAnim);


                pulseAnimator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        private void startCountDown(Long time) {
            // Constants in milliseconds used to split the remaining time.
            final long MINUTE = 1000 * 60;
            final long SECOND = 1000;

            try {
                // Ticks every 10 ms. If construction fails, the exception is swallowed and
                // countDownTimer stays null.
                countDownTimer = new CountDownTimer(time, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // 显示为 分:秒:毫秒
                        long remaining = millisUntilFinished;
                        // Example: 125430 ms gives minutes 125430/60000 % 60 = 2, shown as "02";
                        // seconds 125 % 60 = 5, shown as "05"; and 430 ms. Milliseconds are not
                        // padded, so 7 ms shows as "7".
                        long minutes = remaining / MINUTE % 60;
                        long seconds = remaining / SECOND % 60;
                        long mseconds = remaining % SECOND;
                        countdownView.setPartialTexts(
                                minutes < 10 ? "0" + minutes : String.valueOf(minutes),
                                seconds < 10 ? "0" + seconds : String.valueOf(seconds),
                                String.valueOf(mseconds));


                    }

                    @Override
                    public void onFinish() {
                        // Logs a timeout close and dismisses, which reaches releaseResources()
                        // through the dismiss listener.
                        EventTracker.getInstance().track("80000403",
                                "page", "", "",
                                "2", "close");
                        dismiss();
                    }
                };
                countDownTimer.start();
            } catch (Exception err) {

            }

        }

        /**
         * Removes the lifecycle observer and stops the timer and the animation; it is called only
         * from the dialog's dismiss listener.
         */
        private void releaseResources() {
            if (activity != null && activity.getLifecycle() != null && lifecycleObserver != null) {
                activity.getLifecycle().removeObserver(lifecycleObserver);
            }
            countDownTimer.cancel();
            pulseAnimator.cancel();
        }

        public VipExpireDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.dismissListener = onDismissListener;
            return this;
        }

        /**
         * Clearing the field after dismissing makes later show(), isShowing() and dismiss() calls
         * no-ops, and the dismiss listener does the cleanup. Exceptions from dismissing are
         * swallowed.
         */
        public void dismiss() {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception err) {

            }
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        /**
         * The show event is logged even when dialog is null, because tracking sits outside the
         * null check.
         */
        public void show() {
            try {
                if (dialog != null) {
                    dialog.show();
                }
                EventTracker.getInstance().track("80000403",
                        "page", "", "", "",
                        "show");
            } catch (Exception err) {
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivClose:
                    // Dismisses first, then logs the manual close.
                    dismiss();
                    EventTracker.getInstance().track("80000403",
                            "page", "", "",
                            "1", "close");
                    break;
                case R.id.topgobtn:
                    // In both branches the purchase flow stops here when LoginHelper.checkLogin
                    // returns false.
                    if (UserManager.INSTANCE.isOverseasUser()) {
                        if (!LoginHelper.checkLogin(activity)) {
                            return;
                        }
                    } else {
                        if (!LoginHelper.checkLogin(activity)) {
                            return;
                        }
                    }
                    // Without agreement, a tip dialog is shown. Confirming it marks the agreement
                    // as selected and re-runs this click through performClick, which repeats the
                    // login check and then passes this gate.
                    if (!agreementText.isSelected()) {
                        AlipayTipDialog.Builder builder = new AlipayTipDialog.Builder(activity).create("6");
                        builder.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                agreementText.setSelected(true);
                                goButton.performClick();
                            }
                        });
                        builder.show();
                        return;
                    }
                    EventTracker.getInstance().track("80000403",
                            "page", "", "",
                            "2", "click");
                    // The dialog is passed along to the purchase manager, and the purchase event
                    // is logged just before.
                    goodsProvider.showPurchaseDialog(true, dialog);
                    break;
                case com.donkingliang.imageselector.R.id.tv_agreement:
                    // Tapping the agreement text flips its selected state, which is the only state
                    // the purchase gate reads.
                    agreementText.setSelected(!agreementText.isSelected());
                    break;
                case R.id.tv_agreement_service:
                    // Opens the service agreement URL in the web activity.
                    WebBaseMiYuAct.startActivity(activity, ApiUrls.SERVICE_AGREEMENT_URL, true);
                    break;
            }
        }
    }
}
