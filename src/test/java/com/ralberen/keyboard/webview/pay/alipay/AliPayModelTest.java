/*
 * Pays an order through the Alipay model and checks that exactly one result arrives, carrying the
 * order id, false for success and pay type "2". The main looper is paused, so posted work runs
 * only when the wait loop idles it.
 */
package com.ralberen.keyboard.webview.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ralberen.keyboard.webview.PayModel;
import com.ralberen.keyboard.webview.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** An Alipay order that Alipay does not confirm stays unpaid, and the payer hears so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AliPayModelTest {

    @Test
    public void unconfirmedPaymentIsReportedUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object[]> results = new ArrayList<>();
        // The instanceof check confirms that ALI_PAY_MODEL selects the Alipay model.
        PayModel model = PayModel.Companion.generalPayModel(PayModel.ALI_PAY_MODEL);
        assertTrue(model instanceof AliPayModel);

        model.pay(activity, null, false, "order-info", "order-1", "entry-1", new PayResult() {
            @Override
            public void onPayResult(String orderId, boolean isSuccess, String payType) {
                results.add(new Object[]{orderId, isSuccess, payType});
            }
        });
        // Waits at most 50 rounds of 20 ms, about one second, and stops early once a result is
        // recorded.
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A size of exactly one also catches a result being reported twice.
        assertEquals(1, results.size());
        assertEquals("order-1", results.get(0)[0]);
        assertFalse((Boolean) results.get(0)[1]);
        assertEquals("2", results.get(0)[2]);
    }
}
