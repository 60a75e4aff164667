/*
 * Stand-in for com.ishumei.sdk.captcha.SmCaptchaWebView, the Shumei slider-captcha web view (not
 * served by Maven Central). The captcha service can't be reached, so every captcha answers
 * cancelled: the listener hears onError(CODE_CANCELLED) and never onSuccess.
 */
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SmCaptchaWebView extends WebView {

    public static final int SMCAPTCHA_SUCCESS = 0;
    /** The code that a cancelled captcha reports. */
    public static final int CODE_CANCELLED = -1;

    public SmCaptchaWebView(Context context) {
        super(context);
    }

    public SmCaptchaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the captcha; returns SMCAPTCHA_SUCCESS and then reports it cancelled. */
    public int initWithOption(SmOption option, final ResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(CODE_CANCELLED);
            }
        });
        return SMCAPTCHA_SUCCESS;
    }

    public static class SmOption {

        private String organization;
        private String appId;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }

    public interface ResultListener {
        void onReady();

        void onSuccess(CharSequence rid, boolean pass);

        void onError(int code);
    }
}
