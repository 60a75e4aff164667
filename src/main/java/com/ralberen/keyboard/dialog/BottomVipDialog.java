/*
 * Builds a bottom-anchored purchase offer dialog with a visible countdown, prices loaded from the
 * purchase manager, two selectable options and an agreement toggle. All the work is in
 * VipAgainBuilder. setup creates the dialog, sizes the artwork to the screen width, registers an
 * activity lifecycle observer, starts the countdown and requests goods. showDialog displays it.
 * Every dismissal runs cleanup, which removes the observer and cancels the timer. setup must run
 * before showDialog, because the dialog only exists after setup. When the close flag is set, the
 * close button and countdown expiry also finish the host activity.
 */
package com.ralberen.keyboard.dialog;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.EventBroadcaster;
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
import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.ScreenUtils;

public class BottomVipDialog extends Dialog {

    /**
     * The constructors are private, so only the nested builder can create this dialog.
     */
    private BottomVipDialog(Context context) {
        super(context);
    }

    private BottomVipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class VipAgainBuilder implements View.OnClickListener {

        private BaseActivity activity;
        private BottomVipDialog dialog;
        private ImageView background;
        private CountdownView countdownView;
        private View closeButton;
        private View payButton;

        private View optionTwoView;
        private View optionOneView;

        /**
         * When true, both the close button and countdown expiry finish the activity and post event
         * 57, in addition to dismissing.
         */
        private boolean finishActivityOnClose;

        /**
         * This is read at dismiss time rather than in setup, so it may be set before or after
         * setup.
         */
        private DialogInterface.OnDismissListener onDismissListener;
        private VipPurchaseManager payCallback;
        private ImageView topBgImage;

        private TextView originalPriceText;
        private TextView newUserPriceText;
        private TextView returnPriceText;
        private TextView againTipsText;
        private TextView couponPriceText;

        private TextView agreementCheck;
        private TextView serviceAgreementView;
        private GenericLifecycleObserver lifecycleObserver;
        private ImageView topTipsBg;
        private CountDownTimer countDownTimer;

        public VipAgainBuilder(BaseActivity activity) {
            this.activity = activity;
        }

        @SuppressLint("RestrictedApi")
        public VipAgainBuilder setup(final VipPurchaseManager payCallback, boolean finishActivityOnClose) {

            this.payCallback = payCallback;
            this.finishActivityOnClose = finishActivityOnClose;
            // The dialog is created only here; isShowing, showDialog and dismissDialog all treat a
            // null dialog as nothing to show.
            dialog = new BottomVipDialog(activity, R.style.dialog_bottom_style);

            @SuppressLint("InflateParams")
            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_vip_again_layout, null);
            countdownView = (CountdownView) contentView.findViewById(R.id.cv_countdownViewTest2);
            closeButton = contentView.findViewById(R.id.iv_close);
            payButton = contentView.findViewById(R.id.iv_pay);
            background = (ImageView) contentView.findViewById(R.id.iv_bg);
            originalPriceText = contentView.findViewById(R.id.tv_content_yj);
            newUserPriceText = contentView.findViewById(R.id.tv_content_zk);
            returnPriceText = contentView.findViewById(R.id.tv_content_hgyj);
            againTipsText = contentView.findViewById(R.id.tv_content_again_tips);
            couponPriceText = contentView.findViewById(R.id.tv_content_tips);
            agreementCheck = contentView.findViewById(com.donkingliang.imageselector.R.id.tv_agreement);
            serviceAgreementView = contentView.findViewById(R.id.tv_agreement_service);
            // The agreement toggle starts from the stored consent. The pay button reads this
            // selected state to decide whether to ask for consent first.
            agreementCheck.setSelected(UserManager.INSTANCE.isAgreed());
            agreementCheck.setOnClickListener(this);
            serviceAgreementView.setOnClickListener(this);
            topTipsBg = contentView.findViewById(R.id.iv_top_bg_tips);
            topBgImage = contentView.findViewById(R.id.iv_top_bg);
            optionTwoView = contentView.findViewById(R.id.ll_select_two);
            optionOneView = contentView.findViewById(R.id.ll_select_one);
            // Option two is preselected. Payment passes optionOneView.isSelected(), so the default
            // purchase is the option-two path.
            optionOneView.setSelected(false);
            optionTwoView.setSelected(true);

            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) background.getLayoutParams();
            layoutParams1.width = ScreenUtils.getScreenWidth();
            // This keeps a 375:587 aspect ratio at full screen width. For example, with a width of
            // 1080 the height is 1080*587/375 = 1690 after integer truncation.
            layoutParams1.height = ScreenUtils.getScreenWidth() * 587 / 375;
            background.setLayoutParams(layoutParams1);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topBgImage.getLayoutParams();
            // The top image is 345/375 of the screen width and has a 345:232 aspect ratio. Its top
            // margin is 136/232 of its height. With a width of 1080 that gives 993 wide, 667 high
            // and a 391 margin. Multiplying before dividing keeps the truncation small.
            layoutParams.width = ScreenUtils.getScreenWidth() * 345 / 375;
            layoutParams.height = layoutParams.width * 232 / 345;
            layoutParams.topMargin = layoutParams.height * 136 / 232;
            topBgImage.setLayoutParams(layoutParams);

            ImageLoader.loadResource(activity, background, R.drawable.bg_vip_again);
            ImageLoader.loadResource(activity, topBgImage, R.drawable.bg_vip_again_top);
            ImageLoader.loadResource(activity, topTipsBg, R.drawable.bg_vip_again_top_tips);

            countdownView.setTimeTextSize(16);
            countdownView.setUnitLayout(DensityUtils.dp2px(34), DensityUtils.dp2px(24));
            // The content fills the screen width and wraps its height; the window gravity then
            // pins it to the bottom.
            ViewGroup.LayoutParams parent = new ViewGroup.LayoutParams(ScreenUtils2.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(contentView, parent);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The caller's listener runs first, then cleanup. Whatever triggers the dismissal
            // (close, timer, destroy or payment code), the observer is removed and the timer
            // cancelled.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(dialog);
                    }
                    cleanup();
                }
            });
            closeButton.setOnClickListener(this);
            payButton.setOnClickListener(this);
            optionTwoView.setOnClickListener(this);
            optionOneView.setOnClickListener(this);

            // This is posted so it runs after layout, when the background's measured height is
            // known. The pay button's bottom margin becomes 1/20 of that height, for example 1690
            // / 20 = 84.
            background.post(new Runnable() {
                @Override
                public void run() {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) payButton.getLayoutParams();
                    layoutParams.bottomMargin = background.getMeasuredHeight() / 20;
                    payButton.setLayoutParams(layoutParams);
                }
            });
            // Dismissing on ON_DESTROY keeps the dialog window from outliving its activity.
            lifecycleObserver = new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismissDialog();
                    }
                }
            };
            activity.getLifecycle().addObserver(lifecycleObserver);
            // The countdown length comes from the app config, in milliseconds, as CountDownTimer
            // expects.
            long countdownMillis = AppConstants.config.getCountdownMillis();

            startCountdown(countdownMillis);
            // The callback fills the price labels from the first entry of svip_goods_list. Any
            // exception, such as missing goods or an empty list, is caught, and the labels keep
            // their layout text.
            payCallback.loadVipGoods(new VipPurchaseManager.Callback2() {
                @Override
                public void call() {
                    try {

                        couponPriceText.setText("直降\n" + payCallback.getVipGoods().svip_goods_list.get(0).custom.coupon_price + "元");
                        originalPriceText.setText("原价\n" + payCallback.getVipGoods().svip_goods_list.get(0).custom.original_price + "元");
                        newUserPriceText.setText("新人折扣\n" + payCallback.getVipGoods().svip_goods_list.get(0).custom.original_price_2 + "元");
                        returnPriceText.setText("回归原价\n" + payCallback.getVipGoods().svip_goods_list.get(0).custom.original_price + "元");
                        // The <size> tags are not standard Html tags; SizeTagHandler(23) handles
                        // them, while font and strong give the colored emphasis.
                        againTipsText.setText(Html.fromHtml("再降<font color='#FF6047'><size>" + payCallback.getVipGoods().svip_goods_list.get(0).custom.coupon_price_2 + "</size>元</font>" +
                                " 仅需<font color='#FF6047'><strong><size>" + payCallback.getVipGoods().svip_goods_list.get(0).custom.price + "</size></strong>元/终身</font>", null, new SizeTagHandler(23)));
                    } catch (Exception e) {

                    }

                }
            });

            return this;
        }

        /**
         * 开始倒计时
         */
        private void startCountdown(Long totalTime) {

            try {
                // This ticks every 10 ms so the millisecond field moves smoothly. For 125430 ms
                // left, minute = 2 shown as "02", second = 125 % 60 = 5 shown as "05", and
                // millisecond = 430. The millisecond field is not padded, so 5 ms shows "5".
                countDownTimer = new CountDownTimer(totalTime, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        //计算得到分，秒，毫秒
                        long minute = millisUntilFinished / 60000 % 60;
                        long second = millisUntilFinished / 1000 % 60;
                        long millisecond = millisUntilFinished % 1000;

                        countdownView.setPartialTexts(minute < 10 ? "0" + minute : String.valueOf(minute),
                                second < 10 ? "0" + second : String.valueOf(second),
                                String.valueOf(millisecond));
                    }

                    @Override
                    public void onFinish() {
                        // Expiry is tracked with value "2", which tells it apart from the close
                        // button's "1". The activity is finished only when finishActivityOnClose
                        // was passed to setup.
                        EventTracker.getInstance().track("80000391",
                                "page", "", "", "2", "close");
                        dismissDialog();
                        if (finishActivityOnClose) {
                            EventBroadcaster.getInstance().postEvent(57);
                            activity.finish();
                        }

                    }
                };
                countDownTimer.start();
            } catch (Exception e) {

            }
        }

        /**
         * Removing the observer drops the activity's reference to this builder. Cancelling the
         * timer stops onFinish from dismissing or finishing the activity later. This expects
         * startCountdown to have assigned countDownTimer.
         */
        private void cleanup() {
            if (activity != null && activity.getLifecycle() != null && lifecycleObserver != null) {
                activity.getLifecycle().removeObserver(lifecycleObserver);
            }
            countDownTimer.cancel();
        }

        public VipAgainBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.onDismissListener = dismissListener;
            return this;
        }

        /**
         * Setting dialog to null makes repeated calls no-ops. Afterwards isShowing returns false
         * and showDialog shows nothing.
         */
        public void dismissDialog() {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {

            }

        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        /**
         * The exposure string becomes the tracked value. The show event is recorded even when the
         * dialog is already null.
         */
        public void showDialog(String exposure) {
            try {
                if (dialog != null) {
                    dialog.show();
                }
                EventTracker.getInstance().track("80000391",
                        "page", "", "", exposure, "show");
            } catch (Exception e) {

            }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // This is the user close path: dismiss (which triggers cleanup), optionally finish
                // the activity and post event 57, then track close with value "1".
                case R.id.iv_close:
                    dismissDialog();
                    if (finishActivityOnClose) {
                        activity.finish();
                        EventBroadcaster.getInstance().postEvent(57);
                    }
                    EventTracker.getInstance().track("80000391",
                            "page", "", "", "1", "close");
                    break;
                // The two options behave as a single choice; selecting one clears the other.
                case R.id.ll_select_one:
                    optionOneView.setSelected(true);
                    optionTwoView.setSelected(false);
                    break;
                case R.id.ll_select_two:
                    optionOneView.setSelected(false);
                    optionTwoView.setSelected(true);
                    break;
                case R.id.iv_pay:
                    // Login is requested only when the user is neither logged in nor phone-bound;
                    // either one is enough to continue.
                    if (!LoginHelper.isLogin(ContextUtils.getContext()) && !LoginHelper.hasBoundPhone(ContextUtils.getContext())) {
                        LoginHelper.startLogin(activity, "", 0);
                        return;
                    }
                    // Without consent, a tip dialog is shown. Confirming it selects the agreement
                    // and clicks pay again, so the retry passes this check and continues to
                    // purchase.
                    if (!agreementCheck.isSelected()) {
                        AlipayTipDialog.Builder builder = new AlipayTipDialog.Builder(activity)
                                .create("4");
                        builder.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                agreementCheck.setSelected(true);
                                payButton.performClick();
                            }
                        });
                        builder.show();
                        return;
                    }
                    // The tracked value is "2" for option one and "1" for option two. The purchase
                    // dialog then receives the choice and this dialog.
                    EventTracker.getInstance().track("80000391",
                            "page", "", "", optionOneView.isSelected() ? "2" : "1", "click");
                    payCallback.showPurchaseDialog(optionOneView.isSelected(), dialog);
                    break;
                case com.donkingliang.imageselector.R.id.tv_agreement:
                    // Tapping the agreement text toggles consent locally; it is not written back
                    // to UserManager here.
                    agreementCheck.setSelected(!agreementCheck.isSelected());
                    break;
                case R.id.tv_agreement_service:
                    WebBaseMiYuAct.startActivity(activity, ApiUrls.AGREEMENT_URL, true);
                    break;
            }
        }

    }

}
