/*
 * Logs in by phone through LoginPresenter against the test backend and checks LoginHelper's login,
 * phone-binding and VIP state. login() asks for an SMS code, reads the code from the BackendServer
 * returned in setUp, then submits it or a wrong one, so the presenter and the server must be
 * talking to each other. LoginHelper is used through static calls, so each test logs out first,
 * and the VIP test clears the server's VIP flag at the end.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralberen.biz.bean.ZYAccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.TestBackend;

/** Phone login against the replacement server, and the login and VIP checks built on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginHelperTest {

    /**
     * A fixed number, so the right-code test always logs in the same account.
     */
    private static final String PHONE = "13800138000";

    /**
     * The app and server are set before each test, and login() needs both.
     */
    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
    }

    /** Logs in through the presenter as the login screen does; answers the view's result. */
    private String login(String phone, boolean rightCode) throws Exception {
        // onPhoneLoginFailed sets sent as well, so a failed code request ends the first wait at
        // once and fails the "sent" check instead of timing out.
        final AtomicReference<String> sent = new AtomicReference<>();
        final AtomicReference<String> result = new AtomicReference<>();
        LoginContract.LoginView view = new LoginContract.LoginView() {
            @Override
            public void onSmsCodeSent(String msg) {
                sent.set("sent");
            }

            @Override
            public void onPhoneLoginSuccess(String msg) {
                result.set("ok");
            }

            @Override
            public void onPhoneLoginFailed(String errorCode, String errorMsg) {
                result.set("failed " + errorCode);
                sent.set("failed " + errorCode);
            }
        };
        LoginPresenter presenter = new LoginPresenter(app, view);
        presenter.sendSmsCode(phone, "login");
        TestBackend.waitUntil(() -> sent.get() != null);
        assertEquals("sent", sent.get());
        // The wrong code is the real one with "0" appended, so it always differs.
        String code = server.lastSmsCode(phone);
        presenter.login(phone, rightCode ? code : code + "0", "", "0");
        TestBackend.waitUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void phoneLoginLogsInWithoutVipAndVipComesOnlyFromTheServer() throws Exception {
        LoginHelper.logout();
        assertFalse(LoginHelper.isLogin());
        assertFalse(LoginHelper.isVip());

        assertEquals("ok", login(PHONE, true));
        assertTrue(LoginHelper.isLogin(app));
        assertTrue(LoginHelper.hasBoundPhone(app));
        // Logging in alone grants neither VIP nor super VIP.
        assertFalse(LoginHelper.isVip());
        assertFalse(LoginHelper.isSuperVip());
        assertEquals(PHONE, LoginHelper.getAccountInfo(app).phone);

        // The server makes the account VIP; the app sees it after asking for the account again.
        server.setVip(LoginHelper.getAccid(app), true);
        // isVip turns true only after the account is fetched again through the callback; changing
        // the server flag alone does not change it.
        final AtomicReference<ZYAccountInfo> info = new AtomicReference<>();
        LoginHelper.getAccountInfo(new LoginHelper.AccountInfoCallback<ZYAccountInfo>() {
            @Override
            public void onResult(ZYAccountInfo accountInfo) {
                info.set(accountInfo);
            }
        });
        TestBackend.waitUntil(() -> info.get() != null);
        assertNotNull(info.get());
        assertTrue(LoginHelper.isVip());

        LoginHelper.logout();
        assertFalse(LoginHelper.isLogin());
        assertFalse(LoginHelper.isVip());
        // The account id from the fetched info is used to clear the VIP flag, so the account is
        // not left VIP on the server.
        server.setVip(info.get().accid, false);
    }

    @Test
    public void aWrongCodeLeavesTheUserLoggedOut() throws Exception {
        LoginHelper.logout();
        assertTrue(login("13900139000", false).startsWith("failed"));
        assertFalse(LoginHelper.isLogin());
        // After the failed login no account info is stored.
        assertNull(LoginHelper.getAccountInfo(app));
    }

    @Test
    public void checkLoginOpensTheLoginScreenWhenLoggedOut() {
        LoginHelper.logout();
        // When logged out, checkLogin returns false and starts LoginMiYuAct, checked through the
        // next started activity.
        assertFalse(LoginHelper.checkLogin(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.ralberen.biz.user.login.activity.LoginMiYuAct", started.getComponent().getClassName());
    }
}
