/*
 * Builds and runs a promotional dialog that the user cannot cancel. It shows a scaled background
 * image, an SVGA animation, a countdown label, two plan options and an agreement toggle. Callers
 * create a Builder, call create(), optionally set a listener and a dismiss listener, then call
 * show() or showWithToken(). The Builder owns the dialog, its countdown timer and a lifecycle
 * observer. Dismissal from any path (close, confirm, countdown end, or the host being destroyed)
 * goes through Builder.dismiss. The dialog's dismiss listener then runs cleanup, which drops the
 * observer and cancels the timer.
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
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.LoginHelper;
import org.jetbrains.annotations.NotNull;
import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.constants.AppConstants;
import com.opensource.svgaplayer.SVGAImageView;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.HandlerUtils;
import com.cyralin.llibrary.utils.ToastUtils;

import java.util.List;

/**
 * 专属dialog
 */
public class ExclusiveDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create.
     */
    private ExclusiveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface Listener {
        void onClose();

        /**
         * The only call in this class passes true, from the confirm button, together with the
         * dialog before it is dismissed.
         */
        void onResult(boolean isInitiative, ExclusiveDialog dialog);
    }

    /**
     * Every view and state field here is filled by create(), so show, showWithToken, onClick and
     * getDialog depend on create() having run first.
     */
    public static class Builder implements View.OnClickListener {

        private Context context;
        private TextView countdownView;
        private View closeView;
        private TextView okView;
        private ImageView backgroundImage;
        private TextView agreementToggle;
        private ExclusiveDialog dialog;
        private SVGAImageView animationView;
        private CountDownTimer countDownTimer;
        private Listener listener;
        private View firstOptionView;
        private View secondOptionView;
        private View agreementServiceView;
        private GenericLifecycleObserver lifecycleObserver;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressLint("RestrictedApi")
        public Builder create() {
            dialog = new ExclusiveDialog(context, R.style.WeslyDialog);
            // Neither the back key nor an outside touch closes it. Only the close button, confirm,
            // the end of the countdown or host destruction dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            final View view = LayoutInflater.from(context).inflate(R.layout.dialog_exclusive_layout, null);
            countdownView = view.findViewById(R.id.tv_countdown);
            closeView = view.findViewById(R.id.iv_close);
            okView = view.findViewById(R.id.tv_ok);
            backgroundImage = view.findViewById(R.id.iv_bg);
            agreementToggle = view.findViewById(R.id.tv_agreement_toggle);
            agreementServiceView = view.findViewById(R.id.tv_agreement_service);
            animationView = view.findViewById(R.id.iv_svga);
            secondOptionView = view.findViewById(R.id.iv_option2);
            firstOptionView = view.findViewById(R.id.iv_option1);
            // The first option starts selected while both option views are hidden, and that
            // selection still decides the tracking value sent on confirm.
            firstOptionView.setSelected(true);
            secondOptionView.setVisibility(View.GONE);
            firstOptionView.setVisibility(View.GONE);
            // The toggle starts from the user's saved agreement state. Confirm is refused until
            // the toggle is selected.
            agreementToggle.setSelected(UserManager.INSTANCE.isAgreed());

            agreementToggle.setOnClickListener(this);
            agreementServiceView.setOnClickListener(this);

            ImageLoader.load(context, backgroundImage, R.drawable.bg_exclusive);

            ConstraintLayout.LayoutParams backgroundParam = (ConstraintLayout.LayoutParams) backgroundImage.getLayoutParams();
            backgroundParam.width = ScreenUtils2.getScreenWidth(context) - DensityUtils.dp2px(64);
            // The background is screen width minus 64dp, at a 279:376 aspect ratio. For example, a
            // 1080 px screen at density 3 gives 1080-192=888 wide and 888*376/279=1196 high with
            // integer division.
            backgroundParam.height = backgroundParam.width * 376 / 279;
            backgroundImage.setLayoutParams(backgroundParam);

            ConstraintLayout.LayoutParams svgaParam = (ConstraintLayout.LayoutParams) animationView.getLayoutParams();
            // The animation scales with the background. With a width of 888 the view is
            // 888*207/279=658 wide and 658*337/407=544 high, and it sits 1196*50/376=159 from the
            // top.
            svgaParam.width = backgroundParam.width * 207 / 279;
            svgaParam.height = svgaParam.width * 337 / 407;
            svgaParam.topMargin = backgroundParam.height * 50 / 376;
            animationView.setLayoutParams(svgaParam);

            // The content width is the full screen width so the window spans it, while the height
            // wraps the layout.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils2.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(view, params);

            dialog.getWindow().setGravity(Gravity.CENTER);
            // The dismiss hook is installed here. A caller's listener therefore goes through
            // setOnDismissListener on the Builder, because replacing this listener on the dialog
            // would skip cleanup.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                    cleanup();
                }
            });

            closeView.setOnClickListener(this);
            okView.setOnClickListener(this);
            secondOptionView.setOnClickListener(this);
            firstOptionView.setOnClickListener(this);

            // Dismisses when the host activity is destroyed, so the dialog does not outlive it.
            lifecycleObserver = new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismiss();
                    }
                }
            };

            // Only FragmentActivity hosts get this observer. Other contexts rely on an explicit
            // dismiss.
            if (context instanceof FragmentActivity) {
                ((FragmentActivity) context).getLifecycle().addObserver(lifecycleObserver);
            }

            final long countdownMillis = AppConstants.INSTANCE.getCountdownMillis();
            // The countdown begins one second after create and only if the dialog is showing by
            // then. If show comes later, the timer never starts and the label keeps its layout
            // text.
            HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        startCountDown(countdownMillis);
                    }
                }
            }, 1000);

            playSvga(animationView, "anim_exclusive.svga", 0);

            return this;
        }


        /**
         * Stops and clears any animation already on the view, then decodes the asset and starts it
         * from frame 0 once parsing completes. It plays through once.
         */
        private void playSvga(final SVGAImageView imgCanvas, String fileName, int repeat) {
            if (imgCanvas == null) {
                return;
            }
            if (imgCanvas.isAnimating()) {
                imgCanvas.stopAnimation();
                imgCanvas.clearAnimation();
                imgCanvas.clear();
            }
            imgCanvas.setLoops(1);

            imgCanvas.setCallback(new com.opensource.svgaplayer.SVGACallback() {
                @Override
                public void onPause() {
                }

                @Override
                public void onStep(int i, double v) {
                }

                @Override
                public void onRepeat() {
                }

                @Override
                public void onFinished() {
                }
            });
            // The shared parser needs a context before it can decode from assets.
            com.opensource.svgaplayer.SVGAParser.shareParser().init(context);
            com.opensource.svgaplayer.SVGAParser.shareParser().decodeFromAssets(fileName, new com.opensource.svgaplayer.SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull com.opensource.svgaplayer.SVGAVideoEntity videoItem) {
                    if (imgCanvas != null) {
                        imgCanvas.setVideoItem(videoItem);
                        imgCanvas.stepToFrame(0, true);
                    }
                }

                @Override
                public void onError() {
                }
            }, list -> {
                logList(list);
            });
        }


        private static void logList(List l) {
        }

        private void startCountDown(Long countdownMillis) {
            try {
                final StringBuffer buffer = new StringBuffer();
                // A 10 ms tick keeps the millisecond field moving smoothly.
                countDownTimer = new CountDownTimer(countdownMillis, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        buffer.setLength(0);
                        // 65432 ms gives min 1, sec 65%60=5 and ms 432, shown as "01:05:432".
                        // Minutes wrap at 60, so 3600000 ms shows 00 minutes.
                        long min = millisUntilFinished / 60000 % 60;
                        long sec = millisUntilFinished / 1000 % 60;
                        long ms = millisUntilFinished % 1000;

                        if (min < 10) {
                            buffer.append("0");
                        }
                        buffer.append(min);
                        buffer.append(":");

                        if (sec < 10) {
                            buffer.append("0");
                        }
                        buffer.append(sec);
                        buffer.append(":");

                        // Pads the millisecond field to three digits: 7 becomes "007" and 45
                        // becomes "045".
                        if (ms < 10) {
                            buffer.append("00");
                        } else if (ms < 100) {
                            buffer.append("0");
                        }
                        if (ms == 1000) ms = 999;
                        buffer.append(ms);
                        countdownView.setText(buffer.toString());
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown runs out it records a close event and dismisses the
                        // dialog.
                        EventTracker.getInstance().track("80000393", "page", "", "", "2", "close");
                        dismiss();
                    }
                };
                countDownTimer.start();
            } catch (Exception e) {

            }
        }

        private void cleanup() {
            // Removing the observer and cancelling the timer stops both from firing after the
            // dialog is gone. This runs from the dialog's dismiss listener.
            if (context != null && context instanceof FragmentActivity) {
                if (((FragmentActivity) context).getLifecycle() != null && lifecycleObserver != null) {
                    ((FragmentActivity) context).getLifecycle().removeObserver(lifecycleObserver);
                }
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * Clearing the field turns a second call, such as the countdown ending after a close, into
         * a no-op and makes isShowing return false. Exceptions from dismissing are swallowed.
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

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        /**
         * The show event is recorded even when dialog is null.
         */
        public void show() {
            try {
                if (dialog != null) {
                    dialog.show();
                }
                EventTracker.getInstance().track("80000393", "page", "", "", "khdyhqqdtc", "show");
            } catch (Exception e) {

            }
        }

        /**
         * Attaches the window to the given token as TYPE_APPLICATION_ATTACHED_DIALOG with
         * FLAG_NOT_FOCUSABLE, so it does not take input focus from the window beneath it. If
         * create() was never called, the null dialog throws and the exception is printed.
         */
        public void showWithToken(IBinder token) {
            try {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.token = token;
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();
                EventTracker.getInstance().track("80000393", "page", "", "", "jpyhqqdtc", "show");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    if (listener != null) {
                        listener.onClose();
                    }
                    dismiss();
                    EventTracker.getInstance().track("80000393", "page", "", "", "", "close");
                    break;
                case R.id.tv_ok:
                    // Both branches call checkLogin and stop when it returns false. Only a passing
                    // check moves on to the agreement test.
                    if (LoginHelper.isLogin()) {
                        if (!LoginHelper.checkLogin(context)) {
                            return;
                        }
                    } else if (!LoginHelper.checkLogin(context)) {
                        return;
                    }
                    // The toast asks the user to read and agree to the membership service
                    // agreement before subscribing.
                    if (!agreementToggle.isSelected()) {
                        ToastUtils.show("请先阅读并同意《会员服务协议》再开通");
                        return;
                    }

                    // Records "2" when the first option is selected and "1" for the second.
                    EventTracker.getInstance().track("80000393", "page", "", "", firstOptionView.isSelected() ? "2" : "1", "click");

                    if (listener != null) {
                        // The listener receives the dialog before dismiss clears the field, so the
                        // reference it gets is non-null.
                        listener.onResult(true, dialog);
                    }
                    dismiss();

                    break;
                case R.id.tv_agreement_toggle:
                    agreementToggle.setSelected(!agreementToggle.isSelected());
                    break;
                case R.id.iv_option1:
                    firstOptionView.setSelected(true);
                    secondOptionView.setSelected(false);
                    break;
                case R.id.iv_option2:
                    firstOptionView.setSelected(false);
                    secondOptionView.setSelected(true);
                    break;
                case R.id.tv_agreement_service:
                    // Opens the service agreement page in the in-app web activity.
                    WebBaseMiYuAct.startActivity(context, ApiUrls.SERVICE_AGREEMENT_URL, true);
                    break;
            }
        }


        public void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * Returns null before create() and after dismiss().
         */
        public ExclusiveDialog getDialog() {
            return dialog;
        }


    }
}
