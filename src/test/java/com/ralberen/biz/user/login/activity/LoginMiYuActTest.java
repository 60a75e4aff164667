/*
 * Drives the login screen end to end under Robolectric against a local test backend. It fills in a
 * phone number and shows that no SMS code is sent until the policy box is ticked. It then takes
 * the code the server recorded for that phone, types it in and taps login. Background work is
 * awaited with TestBackend.waitUntil. Finally it checks the stored login state, the VIP flag and
 * the account phone, then logs out.
 */
package com.ralberen.biz.user.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberen.biz.R;
import com.ralberen.keyboard.core.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import backend.TestBackend;

/** The login screen logs in with a phone and its SMS code against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginMiYuActTest {

    @Test
    public void phoneAndCodeLogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server starts before the activity so that the screen's requests reach it;
        // lastSmsCode reads back what it issued for a phone.
        final BackendServer server = TestBackend.start(app);
        // Clears any login left by an earlier test, so isLogin can only turn true through this
        // test's tap.
        LoginHelper.logout();
        final String phone = "13700137000";

        Intent intent = new Intent(app, LoginMiYuAct.class);
        ActivityController<LoginMiYuAct> controller = Robolectric.buildActivity(LoginMiYuAct.class, intent).setup();
        final LoginMiYuAct activity = controller.get();
        // The buttons show their words.
        assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.tv_sendSms)).getText().toString());
        assertEquals("登录", ((TextView) activity.findViewById(R.id.tv_login)).getText().toString());
        ((EditText) activity.findViewById(R.id.ed_phone)).setText(phone);

        // Without the policy box checked no code is sent.
        activity.findViewById(R.id.tv_sendSms).performClick();
        // The main looper is drained and a short wait is given for background work, so a null code
        // means no send happened rather than one still in flight.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(null, server.lastSmsCode(phone));

        // Tapping this icon ticks the policy box, so the next send tap should reach the server.
        activity.findViewById(R.id.iv_readed).performClick();
        activity.findViewById(R.id.tv_sendSms).performClick();
        // Waits on the condition before reading the code, because the send runs off the test
        // thread.
        TestBackend.waitUntil(() -> server.lastSmsCode(phone) != null);
        String code = server.lastSmsCode(phone);
        assertNotNull(code);

        ((EditText) activity.findViewById(R.id.ed_code)).setText(code);
        activity.findViewById(R.id.tv_login).performClick();
        TestBackend.waitUntil(() -> LoginHelper.isLogin(app));

        assertTrue(LoginHelper.isLogin(app));
        assertFalse(LoginHelper.isVip());
        assertEquals(phone, LoginHelper.getAccountInfo(app).phone);
        // The screen finishes itself after the login succeeds, which may come later than the login
        // state, so this waits for that too.
        TestBackend.waitUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        LoginHelper.logout();
    }
}
