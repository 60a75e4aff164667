package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.LoginContract;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.LoginPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.TestBackend;

/** The membership offer asks a logged-out user to log in, and a purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneYuanByFailMiYuActTest {

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void openAsksForLoginThenThePurchaseEndsUnpaid() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final BackendServer server = TestBackend.start(app);
        LoginHelper.logout();

        Intent intent = new Intent(app, OneYuanByFailMiYuAct.class).putExtra("from", "test");
        OneYuanByFailMiYuAct activity = Robolectric.buildActivity(OneYuanByFailMiYuAct.class, intent).setup().get();
        activity.findViewById(R.id.tv_open).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals("com.ralberen.biz.user.login.activity.LoginMiYuAct", login.getComponent().getClassName());

        // Log in as the login screen does.
        final String phone = "13600136000";
        final boolean[] sent = {false};
        LoginContract.LoginView view = new LoginContract.LoginView() {
            @Override
            public void onSmsCodeSent(String msg) {
                sent[0] = true;
            }

            @Override
            public void onPhoneLoginSuccess(String msg) {
            }

            @Override
            public void onPhoneLoginFailed(String errorCode, String errorMsg) {
            }
        };
        LoginPresenter presenter = new LoginPresenter(app, view);
        presenter.sendSmsCode(phone, "login");
        waitUntil(() -> sent[0]);
        presenter.login(phone, server.lastSmsCode(phone), "", "0");
        waitUntil(() -> LoginHelper.isLogin(app));
        assertTrue(LoginHelper.isLogin(app));

        // Goods loaded, agreement checked, open: the order is made and Alipay answers unpaid.
        activity.findViewById(R.id.tv_agreement_toggle).performClick();
        activity.findViewById(R.id.tv_open).performClick();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginHelper.isVip());
        LoginHelper.logout();
    }
}
