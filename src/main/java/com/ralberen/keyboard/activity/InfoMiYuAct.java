package com.ralberen.keyboard.activity;

import android.os.Bundle;

import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.view.CommonWebView;

/**
 * Opens one page of the feed (a detail page, or a page off the feed's host) in its own web view;
 * back goes back inside the page first.
 */
public class InfoMiYuAct extends BaseActivity {
    public static final String EXTRA_URL = "intent_extra_url";

    private CommonWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new CommonWebView(this);
        setContentView(webView);
        initActionbar(false, true);
        webView.loadPage(this, getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeWebView();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView.getJSHelper() != null) {
            webView.getJSHelper().release();
        }
        webView.destroyWebView();
        super.onDestroy();
    }
}
