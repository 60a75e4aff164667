/*
 * Drives the article detail screen against the test backend: opening an article from the home
 * tab's list, counting free reads down until a logged-in account meets the VIP offer, and
 * collecting an article so it lists under favourites. setUp starts the backend and empties the
 * process-wide read list, and tearDown logs out, so no test inherits another's account or local
 * reads.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.ArticleBean;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.TestUi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import backend.TestBackend;

/** An article opens from the home tab's list; free reads run out into the VIP offer; collect lists under favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleDetailMiYuActTest {
    /**
     * Cache key that setUp, and the VIP test midway, set to an empty string, so locally recorded
     * reads never decide a count on their own.
     */
    private static final String READ_IDS = "Business_article_detail_number_overrun";
    /**
     * Static, so it keeps counting across the tests of one run and two logins get different
     * numbers even if nanoTime's last digits repeat.
     */
    private static int phones;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        CacheHelper.putProcessString(app, READ_IDS, "");
    }

    @After
    public void tearDown() {
        LoginHelper.logout();
    }

    /** A new account (a fresh phone number), logged in by code as the login screen does. */
    private void loginNewAccount() throws Exception {
        // Builds "1391234" plus four digits: with nanoTime % 10000 at 4521 and phones raised to 1,
        // the number is 13912344522.
        assertTrue(TestBackend.login(app, "1391234" + String.format("%04d", System.nanoTime() % 10000 + ++phones)));
    }

    /**
     * Builds the smallest bean the detail screen takes: the id serves as both request id and
     * title, tags are empty, and heat and publish time are "0".
     */
    private static ArticleBean article(String id) {
        ArticleBean bean = new ArticleBean();
        bean.requestId = id;
        bean.title = id;
        bean.tags = "";
        bean.heatValue = "0";
        bean.publishTime = "0";
        return bean;
    }

    /**
     * Starts the detail screen for this article type and id, then waits until the content list has
     * items and the free area has settled, either with its count label or with the free view GONE
     * for the VIP offer, so callers never read an empty label.
     */
    private ArticleDetailMiYuAct openDetail(int type, String id) throws Exception {
        Intent intent = new Intent(app, ArticleDetailMiYuAct.class)
                .putExtra(ArticleDetailMiYuAct.ARTICLE_TYPE, type)
                .putExtra(ArticleDetailMiYuAct.ARTICLE_BEAN, article(id));
        ArticleDetailMiYuAct detail = Robolectric.buildActivity(ArticleDetailMiYuAct.class, intent).setup().get();
        RecyclerView content = detail.findViewById(R.id.recycler_view);
        TextView free = detail.findViewById(R.id.tv_free);
        // the free-read button is labelled, or hidden for the VIP offer, once the counts are in
        TestBackend.waitUntil(() -> content.getAdapter().getItemCount() > 0
                && (free.getText().length() > 0 || detail.findViewById(R.id.view_free).getVisibility() == View.GONE));
        return detail;
    }

    @Test
    public void anArticleOfTheHomeTabOpensItsDetail() throws Exception {
        // Opens SettingMiYuAct with EXTRA_TYPE 13, the screen whose example list the test treats
        // as the home tab.
        Intent home = new Intent(app, SettingMiYuAct.class).putExtra(SettingMiYuAct.EXTRA_TYPE, 13);
        SettingMiYuAct activity = Robolectric.buildActivity(SettingMiYuAct.class, home).setup().get();
        RecyclerView examples = activity.findViewById(R.id.recycler_view_examples);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) examples.getAdapter();
        TestBackend.waitUntil(() -> adapter.getData().size() > 0);
        View root = activity.getWindow().getDecorView();
        TestUi.layOut(root);

        // getChildAt(0) finds a row only because of the layout pass above; the click on its root
        // layout starts the detail intent, which is then built as a real activity.
        examples.getChildAt(0).findViewById(R.id.root_layout).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleDetailMiYuAct.class.getName(), opened.getComponent().getClassName());
        ArticleDetailMiYuAct detail = Robolectric.buildActivity(ArticleDetailMiYuAct.class, opened).setup().get();
        RecyclerView content = detail.findViewById(R.id.recycler_view);
        TestBackend.waitUntil(() -> content.getAdapter().getItemCount() > 0);
        assertEquals("聊天冷场了怎么办", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(content.getAdapter().getItemCount() > 0);
    }

    @Test
    public void readsPastTheFreeCountAskForVip() throws Exception {
        loginNewAccount();
        // Each pair is an article type and an id. The label must read 3/3, then 2/3, then 1/3
        // before each click, across both types, and after each click the VIP background stays
        // GONE.
        String[][] reads = {{"1", "a1"}, {"1", "a2"}, {"2", "a3"}};
        int free = 3;
        for (String[] read : reads) {
            ArticleDetailMiYuAct detail = openDetail(Integer.parseInt(read[0]), read[1]);
            TextView button = detail.findViewById(R.id.tv_free);
            assertEquals("查看全文(" + free + "/3)", button.getText().toString());
            button.performClick();
            assertEquals(View.GONE, detail.findViewById(R.id.view_vip_bg).getVisibility());
            free--;
            // the report reaches the server before the next article asks for the counts
            long end = System.currentTimeMillis() + 1_000;
            TestBackend.waitUntil(() -> System.currentTimeMillis() > end);
        }

        // The account's reads are counted by the server: on a fresh install (no local read list)
        // the first article is locked behind the VIP offer.
        CacheHelper.putProcessString(app, READ_IDS, "");
        ArticleDetailMiYuAct detail = openDetail(1, "a1");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_vip).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.view_free).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_vip_bg).getVisibility());
        detail.findViewById(R.id.tv_vip).performClick();
        // assertNotNull fails here if the VIP click started nothing, before the class name is
        // checked.
        Intent vip = shadowOf(detail).getNextStartedActivity();
        assertNotNull(vip);
        assertEquals(WebBaseMiYuAct.class.getName(), vip.getComponent().getClassName());
    }

    @Test
    public void aCollectedArticleListsUnderFavourites() throws Exception {
        loginNewAccount();
        ArticleDetailMiYuAct detail = openDetail(1, "a2");
        TextView collect = detail.findViewById(R.id.tv_collect);
        collect.performClick();
        // The test waits for the selected state instead of asserting straight after the click,
        // since the change can arrive later.
        TestBackend.waitUntil(collect::isSelected);
        assertTrue(collect.isSelected());

        // Favourites of type 1 match the type the article was opened with; as each test logs in a
        // fresh account, the list must hold exactly a2.
        Intent intent = new Intent(app, ArticleCollectSingleMiYuAct.class)
                .putExtra(ArticleCollectSingleMiYuAct.EXTRA_ARTICLE_TYPE, 1);
        ArticleCollectSingleMiYuAct favourites = Robolectric.buildActivity(ArticleCollectSingleMiYuAct.class, intent).setup().get();
        RecyclerView list = favourites.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        TestBackend.waitUntil(() -> adapter.getData().size() > 0);
        assertEquals(1, adapter.getData().size());
        assertEquals("a2", ((ArticleBean) adapter.getData().get(0)).requestId);
    }
}
