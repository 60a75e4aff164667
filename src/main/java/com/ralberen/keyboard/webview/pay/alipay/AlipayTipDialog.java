/*
 * Shows a centered agreement dialog whose width is the screen width minus 40 dp. A fixed range of
 * its text is a styled link that opens a web page. The Builder owns the dialog and a lifecycle
 * observer that closes it when the activity is destroyed; the dismiss callback removes that
 * observer. The tip string is never displayed; it only goes into each tracking event, and confirm
 * runs the caller's listener before closing.
 */
package com.ralberen.keyboard.webview.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

/**
 * 支付宝协议弹窗
 */
public class AlipayTipDialog extends Dialog {

    /**
     * Private so that instances are made only through Builder.create with the centered dialog
     * style.
     */
    private AlipayTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private AlipayTipDialog(Context context) {
        super(context);
    }

    public static class Builder implements View.OnClickListener {

        private AlipayTipDialog dialog;

        private View closeView;
        private View confirmView;
        private TextView messageView;

        /**
         * Used only as the fifth argument of every tracking call.
         */
        private String tip;

        private BaseActivity activity;

        private DialogInterface.OnDismissListener dismissListener;
        private View.OnClickListener clickListener;
        private GenericLifecycleObserver lifecycleObserver;

        public Builder(BaseActivity activity) {
            this.activity = activity;
        }

        @SuppressLint("RestrictedApi")
        public Builder create(String tip) {

            this.tip = tip;

            // Uses a different style from the two tip dialogs, which use the bottom-sheet style.
            dialog = new AlipayTipDialog(activity, R.style.WeslyDialog);

            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_alipay_tip, null);

            closeView = rootView.findViewById(R.id.iv_close);
            confirmView = rootView.findViewById(R.id.tv_confirm);
            messageView = rootView.findViewById(R.id.tv_agreement);

            // The width leaves 40 dp in total for side margins; the height wraps the content.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils2.getScreenWidth(activity) - DensityUtils.dp2px(40), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(rootView, layoutParams);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialogInterface);
                    }
                    // Runs after the caller's dismiss listener, on every dismissal path.
                    removeLifecycleObserver();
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

            // The color is read once and captured by the span below.
            final int color = ContextCompat.getColor(com.cyralin.llibrary.utils.ContextUtils.getContext(), R.color.color_common_btn);

            // The link is drawn in the shared button color, bold and without an underline.
            final ClickableSpan spanItem = new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                    ds.setFakeBoldText(true);//设置字体为粗体
                }

                @Override
                public void onClick(View widget) {

                    // The boolean flag is passed unchanged to WebBaseMiYuAct.startActivity.
                    WebBaseMiYuAct.startActivity(activity, ApiUrls.ALIPAY_AGREEMENT_URL, true);
                }
            };

            String tips = StringUtils.getString(R.string.alipay_agreement_tips);

            SpannableStringBuilder spannable = new SpannableStringBuilder(tips);
            // Marks characters from index 10 up to but not including 18 as the link; the resource
            // string must be at least 18 characters long or setSpan throws, and create does not
            // catch it. With EXCLUSIVE_EXCLUSIVE, text added at either edge is not part of the
            // link.
            spannable.setSpan(spanItem, 10, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(spannable);
            // Without LinkMovementMethod the TextView never sends taps to the ClickableSpan.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            // Stops the TextView from drawing a highlight over the link while it is pressed.
            messageView.setHighlightColor(Color.TRANSPARENT);

            return this;
        }

        /**
         * 移除声明周期回调
         */
        private void removeLifecycleObserver() {

            if (activity != null
                    && activity.getLifecycle() != null
                    && lifecycleObserver != null) {
                activity.getLifecycle().removeObserver(lifecycleObserver);
            }
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.dismissListener = onDismissListener;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Swallows any exception from dismissing; nulling the field makes repeat calls do nothing.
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

                // Logged after show, so it is skipped if dialog.show throws.
                EventTracker.getInstance().track(
                        "80000417",
                        "page",
                        "",
                        "",
                        tip,
                        "show");
            } catch (Exception ignore) {
            }

        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.iv_close:

                    EventTracker.getInstance().track(
                            "80000417",
                            "page",
                            "",
                            "",
                            tip,
                            "close");

                    dismiss();
                    // Besides closing its own dialog, close also calls the activity's
                    // dismissDialog.
                    activity.dismissDialog();
                    break;

                case R.id.tv_confirm:

                    // Runs before the click is logged and before the dialog is dismissed, so the
                    // dialog is still showing while the listener runs.
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }

                    EventTracker.getInstance().track(
                            "80000417",
                            "page",
                            "",
                            "",
                            tip,
                            "click");

                    dismiss();
                    break;

            }
        }
    }
}
