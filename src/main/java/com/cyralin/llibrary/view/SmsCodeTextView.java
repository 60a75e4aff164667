/*
 * Turns a text view into a send-code button. Once started, it disables itself and shows the
 * seconds left of a 60-second count, then restores its earlier text and enables itself again.
 * Leaving the window ends the count early.
 */
package com.cyralin.llibrary.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 获取短信验证码按钮：发送后倒计时 60 秒（显示剩余秒数，期间不可点），结束后恢复原文字。
 */
public class SmsCodeTextView extends AppCompatTextView {

    private static final long COUNTDOWN_MILLIS = 60_000L;

    private CountDownTimer timer;
    private CharSequence normalText;

    public SmsCodeTextView(Context context) {
        super(context);
    }

    public SmsCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmsCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountdown() {
        // A restart cancels the running timer but keeps normalText from the first start; reading
        // getText at this point would capture a countdown label such as "42s".
        if (timer != null) {
            timer.cancel();
        } else {
            normalText = getText();
        }
        setEnabled(false);
        timer = new CountDownTimer(COUNTDOWN_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: with 59,400ms left, (59400 + 999) / 1000 = 60, so the label reads
                // 60s, not 59s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
    }

    private void reset() {
        timer = null;
        setText(normalText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            reset();
        }
        super.onDetachedFromWindow();
    }
}
