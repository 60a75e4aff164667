/*
 * Drives the account settings page under Robolectric against the local test backend and checks
 * three things: the confirmed logout, where the rows lead, and when the exit row is visible. Two
 * tests reach the page the way a user does. fromMineSettings logs in, builds the Mine settings
 * page, clicks one of its rows and returns the Intent that click started. The test can then build
 * the target page from that Intent. The controller field holds the page under test so tearDown can
 * wind it down, and tearDown also logs out so one test's login does not carry into the next.
 */
package com.ralberen.keyboard.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.LoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.TestBackend;

/** From the Mine settings' account row, the settings page's exit row, once confirmed, logs the user out and closes the page; its rows open the account pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCenterSettingMiYuActTest {

    /**
     * The page under test; tearDown checks it for null because a test can fail before building it.
     */
    private ActivityController<UserCenterSettingMiYuAct> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Winds the page down in the same order Android does: pause, stop, destroy.
            controller.pause().stop().destroy();
        }
        // Runs after every test, including failed ones, so a login made here is not seen by the
        // next test.
        LoginHelper.logout();
    }

    /** Logged in as phone, taps the Mine settings' row and returns the page it starts. */
    private static Intent fromMineSettings(String phone, int row) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext.context is pointed at the test application before the backend starts or any
        // page is built.
        AppContext.context = app;
        TestBackend.start(app);
        // login returns false when the backend refuses the number, and the assert stops the test
        // here rather than at a later, less clear failure.
        assertTrue(TestBackend.login(app, phone));
        // setup() takes the Mine page through create, start and resume, so its rows are live and
        // clickable.
        ActivityController<MineSettingMiYuAct> mine = Robolectric.buildActivity(MineSettingMiYuAct.class).setup();
        mine.get().findViewById(row).performClick();
        // This is null if the click started nothing, and the caller's getComponent() would then
        // throw.
        Intent started = shadowOf(mine.get()).getNextStartedActivity();
        // Only the Intent is needed, so the Mine page is torn down before the caller builds the
        // target page from it.
        mine.pause().stop().destroy();
        return started;
    }

    @Test
    public void exitLogsOut() throws Exception {
        // From the Mine settings' account row.
        Intent started = fromMineSettings("13600136002", R.id.tv_go_account_setting);
        // Checks that the account row leads to this page before the Intent is reused to build it.
        assertEquals(UserCenterSettingMiYuAct.class.getName(), started.getComponent().getClassName());
        // Building the page from the started Intent gives it whatever extras the Mine page put in.
        controller = Robolectric.buildActivity(UserCenterSettingMiYuAct.class, started).setup();
        UserCenterSettingMiYuAct activity = controller.get();
        activity.findViewById(R.id.tv_exit).performClick();
        // getLatestDialog returns the dialog the exit tap just showed; clicking its text_right
        // view is the confirming step.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.text_right).performClick();
        // Idling the main looper runs the work the confirmation posted, so the logout and the
        // finish have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(LoginHelper.isLogin(RuntimeEnvironment.getApplication()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subscriptionAboutAndFeedbackRowsOpenTheirPages() throws Exception {
        // This also logs in as a fresh number, and that login is still in effect when the settings
        // page is built below.
        Intent unsubscribe = fromMineSettings("13600136003", R.id.tv_go_dingyue);
        assertEquals(UnsubscribeMiYuAct.class.getName(), unsubscribe.getComponent().getClassName());

        // Built with no Intent extras, because these rows are checked directly on the page.
        controller = Robolectric.buildActivity(UserCenterSettingMiYuAct.class).setup();
        // Each row shows its word on the screen.
        View content = controller.get().findViewById(android.R.id.content);
        // A fixed 1080x1920 measure and layout gives every view a real size; without it every
        // height stays 0 and the height check would fail.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        // rows and words are parallel arrays, so index i pairs a row id with the label its first
        // child must show.
        int[] rows = {R.id.ll_about_us, R.id.ll_free_back, R.id.ll_delete_account};
        String[] words = {"关于我们", "意见反馈", "注销账号"};
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = controller.get().findViewById(rows[i]);
            // isShown needs the row and all its ancestors to be visible, and the height check
            // catches a row that has collapsed to nothing.
            assertTrue(words[i], row.isShown() && row.getHeight() > 0);
            // The label is read from child 0, so each row's text view has to stay its first child.
            assertEquals(words[i], ((TextView) row.getChildAt(0)).getText().toString());
        }
        // getNextStartedActivity hands back the recorded Intents one at a time, oldest first, so
        // each check reads the Intent of the click just before it.
        controller.get().findViewById(R.id.ll_about_us).performClick();
        assertEquals(AboutMiYuActAct.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.get().findViewById(R.id.ll_free_back).performClick();
        assertEquals(FeedbackMiYuAct.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opened logged out, the page shows its exit row once the user has logged in and comes back. */
    @Test
    public void exitShowsAfterLoggingInElsewhere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        TestBackend.start(app);
        // Logging out explicitly makes sure the page is built as a guest.
        LoginHelper.logout();
        controller = Robolectric.buildActivity(UserCenterSettingMiYuAct.class).setup();
        // GONE rather than INVISIBLE: while no one is logged in, the exit row takes up no space.
        assertEquals(View.GONE, controller.get().findViewById(R.id.tv_exit).getVisibility());

        // Stopping the page, logging in, then restarting and resuming it mirrors leaving and
        // coming back. The check below can only pass if the page reads the login state again in
        // one of those callbacks, not only in onCreate.
        controller.pause().stop();
        assertTrue(TestBackend.login(app, "13600136004"));
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tv_exit).getVisibility());
    }
}
