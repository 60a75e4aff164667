/*
 * Checks how the info fragment's web view routes link loads. After the fragment is attached, the
 * test asserts that the feed's start page was loaded. It then calls the web view client's
 * shouldOverrideUrlLoading directly with three addresses. Another feed list page is loaded in
 * place and starts no activity. A detail page starts InfoMiYuAct with the address as an extra. A
 * page on another host also starts InfoMiYuAct and is not loaded in the web view.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.InfoMiYuAct;
import com.ralberen.keyboard.view.CommonWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The feed stays in its web view; detail pages and pages off the feed's host open in InfoMiYuAct. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoMiYuFragmentTest {

    @Test
    public void detailAndOutsidePagesOpenTheirOwnScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InfoMiYuFragment fragment = new InfoMiYuFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        CommonWebView webView = (CommonWebView) fragment.getView().findViewById(R.id.info_webview);

        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("cpu.baidu.com"));

        // True means the client took over the load; for a list page it loads the page in the same
        // view, as the last loaded URL then shows.
        boolean handled = shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://cpu.baidu.com/1022/list?page=2");
        assertTrue(handled);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://cpu.baidu.com/1022/list?page=2", shadowOf(webView).getLastLoadedUrl());

        // The return value is not checked here, only the intent this call starts.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://cpu.baidu.com/1022/detail/7");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoMiYuAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://cpu.baidu.com/1022/detail/7", detail.getStringExtra("intent_extra_url"));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/page");
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/page", outside.getStringExtra("intent_extra_url"));
        // The outside address goes to the new screen, so the web view's last loaded page is not on
        // that host.
        assertFalse(shadowOf(webView).getLastLoadedUrl().contains("example.org"));
    }
}
