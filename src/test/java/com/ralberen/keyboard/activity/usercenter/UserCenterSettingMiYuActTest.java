package com.ralberen.keyboard.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.LoginContract;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.LoginPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.TestBackend;

/** From the Mine settings' account row, the settings page's exit row, once confirmed, logs the user out and closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCenterSettingMiYuActTest {

    private ActivityController<UserCenterSettingMiYuAct> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LoginHelper.logout();
    }

    private static boolean waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    @Test
    public void exitLogsOut() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        final BackendServer server = TestBackend.start(app);
        final String phone = "13600136002";
        final boolean[] sent = {false};
        LoginPresenter presenter = new LoginPresenter(app, new LoginContract.LoginView() {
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
        });
        presenter.sendSmsCode(phone, "login");
        waitUntil(() -> sent[0]);
        presenter.login(phone, server.lastSmsCode(phone), "", "0");
        assertTrue(waitUntil(() -> LoginHelper.isLogin(app)));

        // From the Mine settings' account row.
        ActivityController<MineSettingMiYuAct> mine = Robolectric.buildActivity(MineSettingMiYuAct.class).setup();
        mine.get().findViewById(R.id.tv_go_account_setting).performClick();
        Intent started = shadowOf(mine.get()).getNextStartedActivity();
        mine.pause().stop().destroy();
        assertEquals(UserCenterSettingMiYuAct.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(UserCenterSettingMiYuAct.class, started).setup();
        UserCenterSettingMiYuAct activity = controller.get();
        activity.findViewById(R.id.tv_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.text_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(LoginHelper.isLogin(app));
        assertTrue(activity.isFinishing());
    }
}
