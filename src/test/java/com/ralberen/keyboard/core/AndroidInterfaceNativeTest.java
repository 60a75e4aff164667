/*
 * Opens the web-page activity, takes the JavaScript bridge registered under "android" from its
 * WebView, and calls openNativeActivity with JSON as a page would. One test checks the market-tab
 * route. The other follows the bind-phone screen to its success and checks that the page's
 * callback is loaded as a javascript: URL. Each test tears the activity down in finally.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ralberen.biz.usercenter.login.activity.BindPhoneMiYuAct;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.TestBackend;

/** A web page's bridge call for a native screen opens that screen (on its tab); the bind-phone screen reports back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidInterfaceNativeTest {

    @Test
    public void pageOpensTheMarketTab() {
        Application app = RuntimeEnvironment.getApplication();
        Intent page = new Intent(app, WebBaseMiYuAct.class).putExtra("url", "http://127.0.0.1:1/page/mine-banner");
        ActivityController<WebBaseMiYuAct> controller = Robolectric.buildActivity(WebBaseMiYuAct.class, page).setup();
        try {
            WebView webView = TestUi.findWebView(controller.get().getWindow().getDecorView());
            // Robolectric's shadow WebView keeps the objects passed to addJavascriptInterface, so
            // the bridge can be called directly.
            AndroidInterface bridge = (AndroidInterface) shadowOf(webView).getJavascriptInterface("android");
            // params.activity picks the screen: "marketTab" maps to SettingMiYuAct with type 8,
            // and "from" is passed along.
            bridge.openNativeActivity("{\"params\":{\"activity\":\"marketTab\",\"from\":\"banner\"}}");
            // Idling runs the start if the bridge posted it to the main thread.
            shadowOf(Looper.getMainLooper()).idle();

            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(SettingMiYuAct.class.getName(), next.getComponent().getClassName());
            assertEquals(8, next.getIntExtra(SettingMiYuAct.EXTRA_TYPE, -1));
        } finally {
            // Pause, stop and destroy run in lifecycle order, even after a failed assertion.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void pageIsToldWhenItsPhoneBindingSucceeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        Intent page = new Intent(app, WebBaseMiYuAct.class).putExtra("url", "http://127.0.0.1:1/page/mine-banner");
        ActivityController<WebBaseMiYuAct> controller = Robolectric.buildActivity(WebBaseMiYuAct.class, page).setup();
        try {
            WebView webView = TestUi.findWebView(controller.get().getWindow().getDecorView());
            AndroidInterface bridge = (AndroidInterface) shadowOf(webView).getJavascriptInterface("android");
            // The top-level "callback" names the page function to call once the bind screen
            // succeeds.
            bridge.openNativeActivity("{\"callback\":\"onBound\",\"params\":{\"activity\":\"bindPhone\"}}");
            shadowOf(Looper.getMainLooper()).idle();

            Intent bind = shadowOf(app).getNextStartedActivity();
            assertEquals(BindPhoneMiYuAct.class.getName(), bind.getComponent().getClassName());
            // The started intent builds the real bind screen; its success hook, given an empty
            // string, must lead back to the page.
            Robolectric.buildActivity(BindPhoneMiYuAct.class, bind).setup().get().onPhoneLoginSuccess("");
            // String.valueOf turns a null URL into "null", which never matches, so the wait polls
            // until the callback is loaded or it times out.
            assertTrue(TestBackend.waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:onBound(")));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
