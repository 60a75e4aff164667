/*
 * Checks that the pay-model factory maps code "2" to the Alipay model and "1" to the WeChat model.
 * It then pays an order through the Alipay model on a plain activity and waits up to five seconds
 * for the callback. The callback must report the order id, failure and pay type "2".
 */
package com.ralberen.keyboard.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ralberen.keyboard.core.WxPayModel;
import com.ralberen.keyboard.webview.pay.alipay.AliPayModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The callers' pay codes ("2" Alipay, "1" WeChat) pick the model, and a payment ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayModelTest {

    @Test
    public void alipayCodePaysThroughAlipayAndTheOrderStaysUnpaid() throws Exception {
        assertTrue(PayModel.Companion.generalPayModel("2") instanceof AliPayModel);
        assertTrue(PayModel.Companion.generalPayModel("1") instanceof WxPayModel);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A final AtomicReference lets the anonymous callback store its result and the waiting
        // loop read it, whichever thread delivers it.
        final AtomicReference<String> result = new AtomicReference<>();
        // The result string is built from the callback's order id, success flag and pay type, in
        // that order.
        PayModel.Companion.generalPayModel("2").pay(activity, "", false, "order-info", "order-1", "YDXQ",
                new PayResult() {
                    @Override
                    public void onPayResult(String orderId, boolean isSuccess, String payType) {
                        result.set(orderId + "," + isSuccess + "," + payType);
                    }
                });
        // The deadline stops the test from hanging if no callback comes; each pass drains the main
        // looper so a result posted there gets delivered.
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The pay type comes back as the same "2" code that chose the model.
        assertEquals("order-1,false,2", result.get());
    }
}
