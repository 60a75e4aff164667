package com.ralberen.keyboard.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ishumei.sdk.captcha.SmCaptchaWebView;

/**
 * The slider captcha in a dialog. A passed captcha hands its result id to the listener; a
 * captcha that fails or is cancelled closes the dialog.
 */
public class CaptchaDialog extends Dialog {

    public interface OnCaptchaListener {
        void onCaptchaResult(String cdata);
    }

    private final OnCaptchaListener listener;

    public CaptchaDialog(Context context, int themeResId, OnCaptchaListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmCaptchaWebView webView = new SmCaptchaWebView(getContext());
        setContentView(webView);
        webView.initWithOption(new SmCaptchaWebView.SmOption(), new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onSuccess(CharSequence rid, boolean pass) {
                if (pass) {
                    listener.onCaptchaResult(rid.toString());
                }
            }

            @Override
            public void onError(int code) {
                dismiss();
            }
        });
    }
}
