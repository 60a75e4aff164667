package com.ralberen.keyboard.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view for the feed pages: scripts and storage on, links it is told to intercept are left
 * to the listener, the others open in place.
 */
public class CommonWebView extends WebView {

    public interface InterceptListener {
        /** @return true if the listener has handled the link itself */
        boolean shouldIntercept(String url);
    }

    /** Ties the page to the activity showing it; released with the page. */
    public static class JSHelper {
        private Activity activity;

        JSHelper(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public void release() {
            activity = null;
        }
    }

    private InterceptListener interceptListener;
    private JSHelper jsHelper;

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (interceptListener != null && interceptListener.shouldIntercept(url)) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });
    }

    public void setInterceptListener(InterceptListener listener) {
        this.interceptListener = listener;
    }

    public void loadPage(Activity activity, String url) {
        jsHelper = new JSHelper(activity);
        loadUrl(url);
    }

    public JSHelper getJSHelper() {
        return jsHelper;
    }

    public void resumeWebView() {
        onResume();
        resumeTimers();
    }

    public void destroyWebView() {
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
        jsHelper = null;
    }
}
