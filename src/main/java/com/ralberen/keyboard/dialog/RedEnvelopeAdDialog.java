/*
 * Floating ad dialog, optionally attached to another window's token, that shows an ad image. It
 * can hold back its close button behind a visible countdown, and it can dismiss itself after a
 * lifetime. initContent assigns the views that bindAd later fills, and bindAd starts up to two
 * TickTimers from the ad bean's string fields. Both timers are stopped and cleared on dismiss and
 * on onStop, and callbacks check for null because cancelTimers may already have cleared them.
 */
package com.ralberen.keyboard.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.NetworkUtils;
import com.ralberen.biz.bean.GifItemAdBean;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.util.TickTimer;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.concurrent.TimeUnit;

public class RedEnvelopeAdDialog extends AbsFloatBallDialog {

    /**
     * When non-null, this token is put into the window attributes so the dialog attaches to that
     * window.
     */
    private IBinder windowToken;
    private ImageView closeButton;
    private TextView countdownText;
    private Context context;

    /**
     * lifeTimer dismisses the dialog after the ad's lifetime; closeTimer drives the countdown
     * shown before the close button appears.
     */
    private TickTimer lifeTimer;
    private TickTimer closeTimer;
    private ImageView adImage;

    public RedEnvelopeAdDialog(Context context, IBinder windowToken) {
        super(context, windowToken);
        this.windowToken = windowToken;
        this.context = context;

        configureWindow();
    }


    /**
     * Full-screen, centered window. FLAG_DIM_BEHIND is added, but configureLayoutParams sets
     * dimAmount to 0.
     */
    private void configureWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The subclass hook runs before the first setAttributes, so its changes are applied with
        // the base settings.
        configureLayoutParams(lp);

        getWindow().setAttributes(lp);
        // Attributes are applied again only when a token exists, so the token takes effect.
        // FLAG_ALT_FOCUSABLE_IM is added in that case.
        if (windowToken != null) {
            lp.token = windowToken;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // Back and outside taps do not dismiss the dialog. It closes through the close button, an
        // image tap or the lifetime timer.
        setCancelable(false);
    }

    /**
     * A null bean leaves the dialog unchanged. This relies on initContent having assigned adImage,
     * countdownText and closeButton.
     */
    public RedEnvelopeAdDialog bindAd(GifItemAdBean adBean) {

        if (adBean == null) {
            return this;
        }

        if (!StringUtils.isEmpty(adBean.getDialogPicUrl())) {
            String url = adBean.getDialogPicUrl();

            // URLs ending in ".gif" load as animations; any other URL loads as a still image. Both
            // use red_envelop_big as the fallback drawable.
            if (url.endsWith(".gif")) {
                ImageLoader.loadGif(context,adImage, url,R.drawable.red_envelop_big);
            } else {
                ImageLoader.loadImage(context,adImage, url,R.drawable.red_envelop_big);
            }

        }

        // A positive countdown, such as "75", hides the close button, shows "01:15" and starts
        // closeTimer. Zero, a negative value or a non-number shows the close button immediately.
        if (StringUtils.toInt(adBean.getDialogCountDownTime()) > 0) {
            int countdownSeconds = StringUtils.toInt(adBean.getDialogCountDownTime());
            showCountdown(countdownSeconds, countdownText);
            startCloseCountdown(countdownSeconds);
        } else {
            countdownText.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }

        final int lifeTime = StringUtils.toInt(adBean.getDialogLifeTime());
        // The dialog is dismissed on the first elapsed report whose duration exceeds lifeTime; a
        // lifetime of zero or less never starts the timer.
        if (lifeTime > 0) {
            lifeTimer = new TickTimer(1, TimeUnit.SECONDS);
            lifeTimer.start(new TickTimer.Listener() {
                @Override
                public void onTick(long remainingSeconds) {

                }

                @Override
                public void onElapsed(long duration, long millis) {
                    if (duration > lifeTime) {

                        if (lifeTimer != null) {
                            lifeTimer.stop();
                            lifeTimer = null;
                        }

                        dismiss();
                    }
                }
            });
        }

        return this;
    }

    /**
     * Zero swaps the countdown text for the close button. Otherwise the time is formatted as
     * zero-padded mm:ss: for example 75 gives "01:15" and 605 gives "10:05". Minutes are not
     * capped, so 6000 gives "100:00".
     */
    private void showCountdown(int remainingSeconds, TextView countdownText) {
        if (remainingSeconds == 0) {
            countdownText.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            int minutes = remainingSeconds / 60;
            int seconds = remainingSeconds % 60;

            StringBuffer sb = new StringBuffer();

            if (minutes < 10) {
                sb.append(0);
            }

            sb.append(minutes);
            sb.append(":");
            if (seconds < 10) {
                sb.append(0);
            }
            sb.append(seconds);

            countdownText.setText(sb);
        }
    }

    /**
     * The zero dim amount cancels the dim flag's darkening, and a parsed color is used as the
     * window background instead.
     */
    @Override
    public void configureLayoutParams(WindowManager.LayoutParams lp) {
        lp.dimAmount = 0.0f;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaeaeaea")));
    }


    /**
     * The countdown text starts hidden until bindAd decides whether to show it. The show event is
     * tracked once the content is built.
     */
    @Override
    public void initContent() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.normal_float_ball_dialog_layout, null);

        closeButton = contentView.findViewById(R.id.red_envelop_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adImage = contentView.findViewById(R.id.red_envelop_dialog_img);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onAdClick runs only when connected; otherwise a toast reports the network
                // failure. In either case the click is tracked and the dialog dismissed.
                if (NetworkUtils.isConnected(context)) {
                    onAdClick();
                } else {
                    ToastUtils.show(StringUtils.getString(R.string.ad_net_failed));
                }

                EventTracker.getInstance().track("40001387",
                        "entry", "keybgame", "", "click");

                dismiss();
            }
        });
        countdownText = contentView.findViewById(R.id.re_dialog_countdown_tv);
        countdownText.setVisibility(View.GONE);
        setContentView(contentView);

        EventTracker.getInstance().track("40001387",
                "entry", "keybgame", "", "show");

    }

    private void onAdClick() {
    }


    /**
     * Stopping the timers here keeps them from firing while the dialog is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelTimers();
        adImage.setVisibility(View.GONE);

    }

    /**
     * Timers are stopped before the window is removed. Exceptions from the base dismiss are
     * printed rather than thrown.
     */
    @Override
    public void dismiss() {
        cancelTimers();
        adImage.setVisibility(View.GONE);
        try{
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Setting the fields to null makes repeated calls no-ops and lets pending callbacks see that
     * the timer is gone.
     */
    private void cancelTimers() {
        if (lifeTimer != null) {
            lifeTimer.stop();
            lifeTimer = null;
        }

        if (closeTimer != null) {
            closeTimer.stop();
            closeTimer = null;
        }
    }

    private void startCloseCountdown(int countdownSeconds) {
        closeTimer = new TickTimer(1, TimeUnit.SECONDS);
        // Each tick updates the mm:ss text. At 0 the text shows the close button, and the timer
        // stops and clears itself.
        closeTimer.start(countdownSeconds, new TickTimer.Listener() {
            @Override
            public void onTick(long remainingSeconds) {
                showCountdown((int) remainingSeconds, countdownText);
                if (remainingSeconds == 0) {
                    if (closeTimer != null) {
                        closeTimer.stop();
                        closeTimer = null;
                    }
                }
            }

            @Override
            public void onElapsed(long duration, long millis) {

            }
        });

    }

}
