/*
 * Checks the Mine tab's rows by attaching a fresh fragment to a bare host activity and clicking
 * its views. A shared helper sets the app context, starts the test backend, builds the host, adds
 * the fragment and lays out its view. Each test then clicks one view and reads the intent of the
 * activity that click started. The controller field carries the host from the helper to the
 * checks, and the teardown destroys it.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.keyboard.activity.QixiActiveMiYuAct;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.activity.usercenter.UserHelpMiYuAct;
import com.ralberen.keyboard.article.activity.ArticleOrderMiYuAct;
import com.ralberen.keyboard.avatar.activity.AvatarEditMiYuAct;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.marquee.activity.MarqueeMainMiYuAct;
import com.ralberen.keyboard.TestUi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.TestBackend;

/** The Mine tab lists its rows through their view holders; the banner row opens the banner page, the tools row its tools. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineMiYuFragmentTest {

    /**
     * Set only by showMineTab, and tearDown calls destroy on it, so every test must call
     * showMineTab or tearDown throws a NullPointerException.
     */
    private ActivityController<FragmentActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** The Mine tab shown and laid out in a host activity. */
    private View showMineTab() throws Exception {
        // Set by the app's start, which this test's plain Application skips (the header reads it).
        AppContext.context = RuntimeEnvironment.getApplication();
        // The server's host is read once, when ApiUrls first loads: name it before the banner does.
        TestBackend.start(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        MineMiYuFragment fragment = new MineMiYuFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        // Layout creates the tool list's rows, which the tool test counts and clicks as children.
        TestUi.layOut(root);
        return root;
    }

    @Test
    public void bannerRowOpensTheBannerPage() throws Exception {
        View root = showMineTab();
        assertNotNull(root.findViewById(R.id.rv_mine_tool));
        View banner = root.findViewById(R.id.iv_banner);
        banner.performClick();

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebBaseMiYuAct.class.getName(), intent.getComponent().getClassName());
        // The banner page receives its address in the url extra.
        assertEquals(ApiUrls.MINE_BANNER_URL, intent.getStringExtra("url"));
    }

    @Test
    public void toolRowOpensTheAvatarMakerLedCourseOrdersAndHelpPages() throws Exception {
        RecyclerView tools = showMineTab().findViewById(R.id.rv_mine_tool);
        // Expected targets in the tool row's order: child i must open pages[i], and the row must
        // have exactly four children.
        Class<?>[] pages = {AvatarEditMiYuAct.class, MarqueeMainMiYuAct.class, ArticleOrderMiYuAct.class, UserHelpMiYuAct.class};
        assertEquals(pages.length, tools.getChildCount());
        for (int i = 0; i < pages.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the activity its own click started.
            tools.getChildAt(i).performClick();
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void qixiBannerOpensTheQixiSale() throws Exception {
        AppCloudBean cloud = new AppCloudBean();
        cloud.qixi_banner = "1";
        // The cloud config is shared static state; it is set only while the tab is built and
        // cleared in the finally block, so other tests see none.
        UserManager.setAppCloudBean(cloud);
        View banner;
        try {
            // The banner's visibility is decided while the tab is built, so clearing the config
            // right after does not hide it.
            banner = showMineTab().findViewById(R.id.iv_qixi_banner);
        } finally {
            UserManager.setAppCloudBean(null);
        }
        // Shown when the server's cloud switch is on.
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(QixiActiveMiYuAct.class.getName(), intent.getComponent().getClassName());
    }
}
