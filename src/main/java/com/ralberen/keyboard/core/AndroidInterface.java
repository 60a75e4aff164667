package com.ralberen.keyboard.core;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyralin.llibrary.base.BaseLibraryActivity;
import com.ralberen.keyboard.webview.H5ExchangeHelper;
import com.ralberen.keyboard.webview.H5PayHelper;

import org.json.JSONObject;

/**
 * The JavaScript bridge of the in-app web pages (object "android"). A page asks for a payment,
 * an Alipay contract, a gold cash-out or a native screen with a JSON request; answers go back as
 * calls of the page's named JavaScript functions.
 */
public class AndroidInterface {

    private final BaseLibraryActivity activity;
    private final WebView webView;
    private final String entranceId;

    public AndroidInterface(BaseLibraryActivity activity, WebView webView, String entranceId) {
        this.activity = activity;
        this.webView = webView;
        this.entranceId = entranceId;
    }

    /** Pays the order the page created: params {orderId, type, isTrial, dingyue}, callback. */
    @JavascriptInterface
    public void startPay(final String request) {
        runWithJson(request, new JsonTask() {
            @Override
            public void run(JSONObject json) {
                H5PayHelper.Companion.getInstance().startPay(activity, AndroidInterface.this, json, entranceId);
            }
        });
    }

    @JavascriptInterface
    public void startAlipaySign(final String request) {
        runWithJson(request, new JsonTask() {
            @Override
            public void run(JSONObject json) {
                H5PayHelper.Companion.getInstance().startAlipaySign(activity, AndroidInterface.this, json);
            }
        });
    }

    @JavascriptInterface
    public void commitPayOrder(final String request) {
        runWithJson(request, new JsonTask() {
            @Override
            public void run(JSONObject json) {
                H5ExchangeHelper.Companion.get().commitPayOrder(activity, AndroidInterface.this, json);
            }
        });
    }

    /** Opens the native screen the page names: params {activity, from}. */
    @JavascriptInterface
    public void openNativeActivity(final String request) {
        runWithJson(request, new JsonTask() {
            @Override
            public void run(JSONObject json) throws Exception {
                H5JumpUtil.Companion.openNativeActivity(activity, json);
            }
        });
    }

    /** A non-empty text value of the request, or null. */
    public String getParam(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        String value = json.optString(key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    /** Calls the page's function with result as its one (string) argument. */
    public void callback(String function, String result) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        loadUrl("javascript:" + function + "(" + JSONObject.quote(result == null ? "" : result) + ")");
    }

    public void beginRequest() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showDialog();
            }
        });
    }

    public void endRequest() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissDialog();
            }
        });
    }

    /** Tells the page that the cash-out went through. */
    public void onPaySuccess() {
        loadUrl("javascript:onPaySuccess()");
    }

    public void loadUrl(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private interface JsonTask {
        void run(JSONObject json) throws Exception;
    }

    private void runWithJson(final String request, final JsonTask task) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run(new JSONObject(request));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
