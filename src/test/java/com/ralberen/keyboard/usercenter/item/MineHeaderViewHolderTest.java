/*
 * Hosts MineMiYuFragment in a bare FragmentActivity and reads its header and tab rows after laying
 * them out. nickName adds a fresh fragment to each activity, so the header is bound from the login
 * state at that moment; TestBackend is the server the login talks to. The last test binds a middle
 * row on its own with an empty list.
 */
package com.ralberen.keyboard.usercenter.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.MineItemBean;
import com.ralberen.keyboard.fragment.MineMiYuFragment;
import com.ralberen.keyboard.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import backend.TestBackend;

/** The Mine tab's header names the account that logged in on the server, and asks to log in when no one has. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineHeaderViewHolderTest {

    private static TextView nickName(ActivityController<FragmentActivity> controller) {
        MineMiYuFragment fragment = new MineMiYuFragment();
        // commitNow adds the fragment at once, so getView is not null on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        TestUi.layOut(root);
        // The nickname view is read only after TestUi.layOut has run over the fragment's root.
        return root.findViewById(R.id.tv_nick_name);
    }

    @Test
    public void headerShowsTheLoggedInUser() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Set by the app's start, which this test's plain Application skips.
        AppContext.context = app;
        TestBackend.start(app);
        // Logging out first makes the first header the logged-out one, whatever an earlier test
        // left.
        LoginHelper.logout();

        ActivityController<FragmentActivity> out = Robolectric.buildActivity(FragmentActivity.class).setup();
        assertEquals("Hi 请点击登录/注册~", nickName(out).getText().toString());
        // The first activity is destroyed before logging in, so the next header comes from a new
        // fragment.
        out.destroy();

        // Log in as the login screen does.
        final String phone = "13700137000";
        // True when the server accepted the login.
        assertTrue(TestBackend.login(app, phone));

        ActivityController<FragmentActivity> in = Robolectric.buildActivity(FragmentActivity.class).setup();
        // For an 11-character number, substring(7) is its last four characters, which follow the
        // fixed prefix in the header.
        assertEquals("用户" + phone.substring(7), nickName(in).getText().toString());
        in.destroy();
        // Logs out again so later tests start logged out.
        LoginHelper.logout();
    }

    @Test
    public void secondCollectionTabStaysSelectedWhenTheTabComesBack() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        TestBackend.start(app);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        MineMiYuFragment fragment = new MineMiYuFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        TestUi.layOut(root);

        // Clicking the second collection tab moves the pager to index 1.
        root.findViewById(R.id.tab_add_collection).performClick();
        ViewPager pager = root.findViewById(R.id.theme_selection_pager);
        assertEquals(1, pager.getCurrentItem());
        // The Mine tab is left and shown again, which rebinds its rows.
        fragment.onHide();
        fragment.onShow();
        TestUi.layOut(root);
        // The pager is looked up again in case rebinding replaced the view.
        assertEquals(1, ((ViewPager) root.findViewById(R.id.theme_selection_pager)).getCurrentItem());
        controller.destroy();
    }

    @Test
    public void middleRowTakesAnEmptyList() {
        final Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Inflated with no parent, since the row is bound without any list around it.
        View row = LayoutInflater.from(controller.get()).inflate(R.layout.adapter_mine_middle, null);
        MineItemBean bean = new MineItemBean(MineItemBean.TYPE_MIDDLE);
        bean.list = new ArrayList<>();
        // No assertion: the test passes if binding an empty list throws nothing.
        new MineMiddleViewHolder(controller.get(), row).refreshData(bean);
        controller.destroy();
    }
}
