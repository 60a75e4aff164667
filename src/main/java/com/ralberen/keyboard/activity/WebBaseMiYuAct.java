/*
 * Opens a URL in a WebView under an optional title bar, with JavaScript and DOM storage turned on.
 * An AndroidInterface is exposed to the page under the name "android". The static starters put
 * extras on the intent, and onCreate reads them back; the store and cash starters pass the
 * entrance code both in the URL and as an extra for the bridge. When the bind-phone event fires,
 * the listener calls the page back through the bridge. onDestroy unsubscribes the listener,
 * releases the pay helper and destroys the WebView.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.llibrary.base.BaseLibraryActivity;
import com.ralberen.biz.usercenter.login.activity.BindPhoneMiYuAct;
import com.ralberen.keyboard.core.AndroidInterface;
import com.ralberen.keyboard.core.AndromedaEventManager;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.webview.H5PayHelper;

import org.qiyi.video.svg.event.Event;
import org.qiyi.video.svg.event.EventListener;

/**
 * The in-app web page: agreements, help and the membership store. A store page is opened by its
 * entrance code and buys through the page's JavaScript bridge (AndroidInterface, object
 * "android"), which pays and reports the outcome back to the page.
 */
public class WebBaseMiYuAct extends BaseLibraryActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_SHOW_TITLE = "show_title";
    private static final String EXTRA_ENTRANCE = "entrance";

    private WebView webView;
    private AndroidInterface bridge;
    /** Tells the page that asked for a phone binding (its "callback") that the phone is bound. */
    private final EventListener bindPhoneListener = new EventListener() {
        @Override
        public void onNotify(Event event) {
            // The event's data names the page's JavaScript callback. bridge is set in onCreate
            // before the subscription, so it exists when this runs.
            bridge.callback(event.getData().getString("callback"), "{\"result\":\"0\"}");
        }
    };

    /** Opens the membership store page for the entrance code (a FromConstants code). */
    public static void start(Context context, String entrance) {
        // The entrance is URL-encoded, so a code such as "a b&c" becomes "a%20b%26c" and cannot
        // add query parameters. The empty title lets the page's own title fill the bar.
        open(context, "", ApiUrls.HOST + "/page/vip?entrance=" + Uri.encode(entrance), true, entrance);
    }

    /** Opens the gold cash-out page for the entrance code. */
    public static void startCashActivity(Context context, String entrance) {
        open(context, "", ApiUrls.HOST + "/page/cash?entrance=" + Uri.encode(entrance), true, entrance);
    }

    public static void startActivity(Context context, String title, String url) {
        open(context, title, url, true, null);
    }

    /** Opens url; showTitle shows the app's title bar above the page. */
    public static void startActivity(Context context, String url, boolean showTitle) {
        open(context, "", url, showTitle, null);
    }

    private static void open(Context context, String title, String url, boolean showTitle, String entrance) {
        // An empty or null URL opens nothing and shows no message.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebBaseMiYuAct.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        // Always a new task, so callers may pass any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView titleView = new TextView(this);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(intent.getStringExtra(EXTRA_TITLE));
        // When the extra is missing, the title bar is shown.
        titleView.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        webView = new WebView(this);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only an empty title takes the page's title, so a title given by the caller
                // stays.
                if (TextUtils.isEmpty(titleView.getText())) {
                    titleView.setText(title);
                }
            }
        });
        bridge = new AndroidInterface(this, webView, intent.getStringExtra(EXTRA_ENTRANCE));
        webView.addJavascriptInterface(bridge, "android");
        AndromedaEventManager.Companion.get().subscribe(BindPhoneMiYuAct.EVENT_BIND_PHONE, bindPhoneListener);
        webView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the screen only when there is no
        // page to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the subscribe in onCreate, so the listener stops calling into a destroyed
        // page.
        AndromedaEventManager.Companion.get().unSubscribe(bindPhoneListener);
        H5PayHelper.Companion.getInstance().release();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
