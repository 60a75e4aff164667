/*
 * Exercises the course orders page against the local backend. Orders are created through the app's
 * own HttpManager and then marked paid on the BackendServer. The list is checked for paging and
 * for where a tapped order leads. buyVideoCourse is the shared setup step: it waits for the
 * create-order callback before marking the order paid. Each test logs in with a number that has a
 * time-based suffix, and the two prefixes differ, so the tests never share an account's orders;
 * tearDown logs out.
 */
package com.ralberen.keyboard.article.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ArticleCourseVideoMiYuAct;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.TestUi;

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

    @Test
    public void scrollingToTheEndLoadsEveryPageOfOrders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = TestBackend.start(app);
        assertTrue(TestBackend.login(app, "1365433" + String.format("%04d", System.nanoTime() % 10000)));
        // 21 paid orders: three pages of 10
        for (int i = 0; i < 21; i++) {
            buyVideoCourse(server);
            Thread.sleep(2);
        }

        org.robolectric.android.controller.ActivityController<ArticleOrderMiYuAct> controller =
                Robolectric.buildActivity(ArticleOrderMiYuAct.class, new Intent(app, ArticleOrderMiYuAct.class)).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The first page holds 10 of the 21 orders.
        assertTrue(TestBackend.waitUntil(() -> adapter.getData().size() == 10));
        // The count grows 10, then 20, then 21, with the last page holding the one order left
        // over.
        for (int expected : new int[] {20, 21}) {
            // the end of the list comes into view: the next page is asked for
            assertTrue(TestBackend.waitUntil(() -> {
                // The scroll and layout are redone on every poll, because getItemCount() grows as
                // items arrive and the end of the list moves with it.
                list.scrollToPosition(adapter.getItemCount() - 1);
                TestUi.layOut(list);
                return adapter.getData().size() == expected;
            }));
        }
        // After the loop, no further page has added more than the 21 bought.
        assertEquals(21, adapter.getData().size());
        controller.destroy();
    }

    @Test
    public void aVideoCoursesOrderListsAndOpensTheVideoScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = TestBackend.start(app);
        assertTrue(TestBackend.login(app, "1365432" + String.format("%04d", System.nanoTime() % 10000)));
        buyVideoCourse(server);

        org.robolectric.android.controller.ActivityController<ArticleOrderMiYuAct> controller =
                Robolectric.buildActivity(ArticleOrderMiYuAct.class, new Intent(app, ArticleOrderMiYuAct.class)).setup();
        ArticleOrderMiYuAct activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        TestBackend.waitUntil(() -> adapter.getData().size() > 0);
        // Exactly one order: the one just bought.
        assertEquals(1, adapter.getData().size());

        View root = activity.getWindow().getDecorView();
        // Laying out the whole decor view gives the list a size, so its view holders exist.
        TestUi.layOut(root);
        // The first order's adapter position is offset by the header count, because
        // BaseQuickAdapter puts its headers before the data.
        list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleCourseVideoMiYuAct.class.getName(), opened.getComponent().getClassName());
        controller.destroy();
    }

    /** The account buys the video course c2; the test's own call pays it. */
    private static void buyVideoCourse(BackendServer server) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", "c2");
        params.put("payment", "WXPAY");
        // Stays null until a callback runs; on failure it holds "failed " plus the message, so the
        // wait ends either way.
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
        // The result of the wait is ignored; a timeout leaves null, which the next assert reports.
        TestBackend.waitUntil(() -> orderId.get() != null);
        assertNotNull(orderId.get());
        // The payment is recorded on the server directly, and no payment flow runs in the app.
        server.markPaid(orderId.get());
    }
}
