package com.ralberen.keyboard.article.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ArticleCourseVideoMiYuAct;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;
import com.ralberen.keyboard.core.LoginContract;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.LoginPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.TestBackend;

/** My course orders list the account's orders; a video course's order opens the video screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleOrderMiYuActTest {

    @After
    public void tearDown() {
        LoginHelper.logout();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void login(Application app, BackendServer server) throws InterruptedException {
        String phone = "1365432" + String.format("%04d", System.nanoTime() % 10000);
        AtomicReference<String> state = new AtomicReference<>();
        LoginPresenter presenter = new LoginPresenter(app, new LoginContract.LoginView() {
            @Override
            public void onSmsCodeSent(String msg) {
                state.set("sent");
            }

            @Override
            public void onPhoneLoginSuccess(String msg) {
                state.set("ok");
            }

            @Override
            public void onPhoneLoginFailed(String errorCode, String errorMsg) {
                state.set("failed");
            }
        });
        presenter.sendSmsCode(phone, "login");
        waitUntil(() -> state.get() != null);
        presenter.login(phone, server.lastSmsCode(phone), "", "0");
        waitUntil(() -> "ok".equals(state.get()) || "failed".equals(state.get()));
        assertEquals("ok", state.get());
    }

    @Test
    public void aVideoCoursesOrderListsAndOpensTheVideoScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = TestBackend.start(app);
        login(app, server);
        // the account buys the video course c2 (the test's own call pays it)
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", "c2");
        params.put("payment", "WXPAY");
        AtomicReference<String> orderId = new AtomicReference<>();
        HttpManager.request(ApiUrls.CREATE_ORDER, params, new HttpCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                orderId.set(String.valueOf(result.get("orderId")));
            }

            @Override
            public void onFailure(String code, String message) {
                orderId.set("failed " + message);
            }
        });
        waitUntil(() -> orderId.get() != null);
        assertNotNull(orderId.get());
        server.markPaid(orderId.get());

        org.robolectric.android.controller.ActivityController<ArticleOrderMiYuAct> controller =
                Robolectric.buildActivity(ArticleOrderMiYuAct.class, new Intent(app, ArticleOrderMiYuAct.class)).setup();
        ArticleOrderMiYuAct activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitUntil(() -> adapter.getData().size() > 0);
        assertEquals(1, adapter.getData().size());

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleCourseVideoMiYuAct.class.getName(), opened.getComponent().getClassName());
        controller.destroy();
    }
}
