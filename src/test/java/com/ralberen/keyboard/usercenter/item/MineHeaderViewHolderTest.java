package com.ralberen.keyboard.usercenter.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.LoginContract;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.LoginPresenter;
import com.ralberen.keyboard.fragment.MineMiYuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.TestBackend;

/** The Mine tab's header names the account that logged in on the server, and asks to log in when no one has. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineHeaderViewHolderTest {

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static TextView nickName(ActivityController<FragmentActivity> controller) {
        MineMiYuFragment fragment = new MineMiYuFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root.findViewById(R.id.tv_nick_name);
    }

    @Test
    public void headerShowsTheLoggedInUser() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Set by the app's start, which this test's plain Application skips.
        AppContext.context = app;
        final BackendServer server = TestBackend.start(app);
        LoginHelper.logout();

        ActivityController<FragmentActivity> out = Robolectric.buildActivity(FragmentActivity.class).setup();
        assertEquals("Hi 请点击登录/注册~", nickName(out).getText().toString());
        out.destroy();

        // Log in as the login screen does.
        final String phone = "13700137000";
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
        waitUntil(() -> LoginHelper.isLogin(app));
        assertTrue(LoginHelper.isLogin(app));

        ActivityController<FragmentActivity> in = Robolectric.buildActivity(FragmentActivity.class).setup();
        assertEquals("用户" + phone.substring(7), nickName(in).getText().toString());
        in.destroy();
        LoginHelper.logout();
    }
}
