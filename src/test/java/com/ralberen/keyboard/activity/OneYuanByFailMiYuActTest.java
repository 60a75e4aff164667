/*
 * Walks the membership offer activity, opened with from=YDXQ, through a tap while logged out and a
 * purchase while logged in, against the test backend. The first tap on the open button must start
 * the login activity. After TestBackend.login, the test waits for the presenter to load the goods,
 * ticks the agreement and taps again, then finds the new order by comparing the keys of the
 * server's private orders map before and after. It expects payment ALIPAY, status "0", the
 * activity still open and the user not VIP; tearDown destroys the activity and logs out.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.ShareHelper2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;
import backend.TestBackend;

/** The membership offer asks a logged-out user to log in; then open orders the goods and Alipay's stand-in leaves them unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneYuanByFailMiYuActTest {

    private ActivityController<OneYuanByFailMiYuAct> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Steps back through pause and stop before destroy so the activity leaves the resumed
            // state in lifecycle order.
            controller.pause().stop().destroy();
        }
        // Logging out here keeps the next test from starting with this test's user.
        LoginHelper.logout();
    }

    private static boolean tracked(String id) {
        // Scans every event recorded so far; a match by id counts no matter when it was tracked.
        for (EventTracker.Event event : EventTracker.getInstance().getEvents()) {
            if (id.equals(event.id)) {
                return true;
            }
        }
        return false;
    }

    /** The replacement server's orders (it keeps them to itself). */
    @SuppressWarnings("unchecked")
    private static Map<String, JsonObject> orders(BackendServer server) throws Exception {
        // The map is read by reflection, so renaming the private field breaks this helper; the
        // returned map is the live one, not a copy.
        Field field = BackendServer.class.getDeclaredField("orders");
        field.setAccessible(true);
        return (Map<String, JsonObject>) field.get(server);
    }

    @Test
    public void openAsksForLoginThenPaysAndStaysUnpaid() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        final BackendServer server = TestBackend.start(app);
        // Logs out so the first tap finds no user, even if an earlier test left one logged in.
        LoginHelper.logout();

        controller = Robolectric.buildActivity(OneYuanByFailMiYuAct.class,
                new Intent(app, OneYuanByFailMiYuAct.class).putExtra("from", "YDXQ")).setup();
        OneYuanByFailMiYuAct activity = controller.get();
        activity.findViewById(R.id.tv_open).performClick();
        // This start is found in the application's queue of started intents, not the activity's.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals("com.ralberen.biz.user.login.activity.LoginMiYuAct", login.getComponent().getClassName());

        assertTrue(TestBackend.login(app, "13600136000"));

        // Goods loaded, agreement checked, open: the order is made and Alipay's stand-in answers unpaid.
        Field presenterField = OneYuanByFailMiYuAct.class.getDeclaredField("presenter");
        presenterField.setAccessible(true);
        // The presenter field is read by reflection and cast to ShareHelper2; getBean becomes
        // non-null once the goods have loaded.
        final ShareHelper2 offer = (ShareHelper2) presenterField.get(activity);
        // The second tap needs goods to order, so the test waits for them before ticking and
        // tapping.
        assertTrue("the goods loaded", TestBackend.waitUntil(() -> offer.getBean() != null));
        // Copying the keys into a new set freezes the snapshot; the live key set would grow along
        // with the map.
        final Set<String> before = new HashSet<>(orders(server).keySet());
        activity.findViewById(R.id.tv_agreement_toggle).performClick();
        activity.findViewById(R.id.tv_open).performClick();

        assertTrue("the open button reached the purchase", tracked("80000413"));
        // The order is created asynchronously, so the test waits for the map to grow before
        // searching it.
        assertTrue("an order was made", TestBackend.waitUntil(() -> orders(server).size() > before.size()));
        JsonObject order = null;
        for (Map.Entry<String, JsonObject> entry : orders(server).entrySet()) {
            // A key missing from the snapshot is the order this tap made.
            if (!before.contains(entry.getKey())) {
                order = entry.getValue();
            }
        }
        assertEquals("ALIPAY", order.get("payment").getAsString());
        // Gives the payment answer time to return and its posted handling time to run before
        // status, finishing and VIP are checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", order.get("status").getAsString());
        assertFalse(activity.isFinishing());
        assertFalse(LoginHelper.isVip());
    }
}
