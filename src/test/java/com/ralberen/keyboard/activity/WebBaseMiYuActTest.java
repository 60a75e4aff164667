/*
 * Runs the web store and cash pages against the local test backend. The tests call the JavaScript
 * bridge the activity registers as "android" directly, instead of through page script. http()
 * fetches pages and API answers over real HTTP to check what the server serves. Each pay round
 * creates an order, passes its pay content to the bridge, and waits until the activity loads a
 * javascript: URL back into the WebView. That last loaded URL, from ShadowWebView, is how the
 * tests see what the page was told.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralberen.keyboard.core.AndroidInterface;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.TestBackend;

/**
 * The store page opens by its entrance code, is served, and its pay calls come back unpaid; the
 * cash page hears a refused order's reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebBaseMiYuActTest {

    /**
     * Sends a GET when form is null, otherwise a url-encoded POST; fails unless the status is 200,
     * then reads the whole body in 4 KB chunks and decodes it as UTF-8.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }

    @Test
    public void storePageLoadsAndItsPayCallAnswersUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);

        // Starting by entrance code goes through the application, so the started intent is read
        // from its shadow and used to build the activity.
        WebBaseMiYuAct.start(app, "JPSSXQ");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBaseMiYuAct.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebBaseMiYuAct> controller = Robolectric.buildActivity(WebBaseMiYuAct.class, intent).setup();
        WebBaseMiYuAct activity = controller.get();
        WebView webView = TestUi.findWebView(activity.getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(webView);
        // The page URL is the API host plus /page/vip with the entrance code as query parameter.
        String url = ApiUrls.HOST + "/page/vip?entrance=JPSSXQ";
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(http(url, null).contains("android.startPay"));

        // The page lists the plans of the server's goods answer.
        assertTrue(http(url, null).contains(".svip_goods_list"));
        JsonObject goods = JsonParser.parseString(http(ApiUrls.HOST + "/api/vip/goods", null)).getAsJsonObject();
        assertTrue(goods.getAsJsonObject("data").getAsJsonArray("svip_goods_list").size() > 0);

        // Each pay way: the page makes its order itself, then hands its pay content to the
        // bridge; the payment can't be made, and the page is told it is unpaid.
        AndroidInterface bridge = (AndroidInterface) shadow.getJavascriptInterface("android");
        assertNotNull(bridge);
        // Each pair holds the payment name sent to the order API and the type code the bridge
        // receives: ALIPAY with "2", WXPAY with "1".
        String[][] ways = {{"ALIPAY", "2"}, {"WXPAY", "1"}};
        for (String[] way : ways) {
            JsonObject order = JsonParser.parseString(http(ApiUrls.CREATE_ORDER, "payment=" + way[0] + "&commodityId=g1")).getAsJsonObject();
            JsonElement pay = order.getAsJsonObject("data").get("payContent");
            // payContent may come back as a string or an object; an object is passed on as its
            // JSON text.
            String content = pay.isJsonPrimitive() ? pay.getAsString() : pay.toString();
            // Reloading the page resets the last loaded URL, so the wait below cannot stop at the
            // javascript: URL left by the previous round.
            webView.loadUrl(url);
            // The request names the callback and carries type, isTrial "0" and an empty dingyue;
            // the order's pay content is added as orderId.
            JsonObject request = JsonParser.parseString("{\"callback\":\"onPayResult\",\"params\":{\"type\":\"" + way[1]
                    + "\",\"isTrial\":\"0\",\"dingyue\":\"\"}}").getAsJsonObject();
            request.getAsJsonObject("params").addProperty("orderId", content);
            bridge.startPay(request.toString());
            // Polls up to 10 s, idling the main looper every 10 ms, until a javascript: URL is
            // loaded.
            long end = System.currentTimeMillis() + 10_000;
            while (!shadow.getLastLoadedUrl().startsWith("javascript:") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The way's name is the assertion message, so a failure shows which payment went
            // wrong.
            assertEquals(way[0], "javascript:onPayResult({\"result\":\"1\"})", shadow.getLastLoadedUrl());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void refusedCashOrderReachesThePageWithItsReason() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        WebBaseMiYuAct.startCashActivity(app, "gjy-banner0");
        ActivityController<WebBaseMiYuAct> controller = Robolectric.buildActivity(WebBaseMiYuAct.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowWebView shadow = shadowOf(TestUi.findWebView(controller.get().getWindow().getDecorView()));
        AndroidInterface bridge = (AndroidInterface) shadow.getJavascriptInterface("android");

        // The page's cash(): the server has no gold to pay out and refuses the order.
        bridge.commitPayOrder("{\"callback\":\"onCashDone\",\"failback\":\"onCashFail\",\"params\":"
                + "{\"bonus\":\"3000\",\"money\":\"0.3\",\"type\":\"1\"}}");
        // Waits through the test backend's helper until the bridge loads its answer as a
        // javascript: URL.
        assertTrue(TestBackend.waitUntil(() -> shadow.getLastLoadedUrl().startsWith("javascript:")));
        String js = shadow.getLastLoadedUrl();
        // The answer goes to the onCashDone callback, not onCashFail, and carries the server's
        // reason text.
        assertTrue(js, js.startsWith("javascript:onCashDone(") && js.contains("金币不足"));
        controller.pause().stop().destroy();
    }
}
