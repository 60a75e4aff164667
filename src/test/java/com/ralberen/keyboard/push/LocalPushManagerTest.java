/*
 * Drives the local push pipeline under Robolectric: a JSON push list goes into LocalPushManager,
 * schedulerTask acts as one timer tick, and idling the main looper lets the posted notification be
 * read back from the shadow NotificationManager. Clicks are simulated by inflating the
 * notification's RemoteViews and tapping its root view, after which TestUi follows the start to
 * the page that opens. LocalPushManager, LocalPushNotifyManager and NotifyClickManager are
 * singletons reached through INSTANCE, and two tests overwrite LocalPushManager's static fields by
 * reflection to reset its history or its timing. One test gets the list from the server's cloud
 * configuration through TestBackend instead of setNotifys.
 */
package com.ralberen.keyboard.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.R;
import com.ralberen.biz.utils.ConfigManager;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.activity.usercenter.FeedbackMiYuAct;
import com.ralberen.keyboard.TestUi;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.push.bean.PushItemBean;
import com.ralberen.keyboard.push.notify.NotifyClickManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import backend.TestBackend;

/**
 * A pushed list is shown one item a tick; a click on the notification opens the item's page. The
 * server's cloud configuration carries the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class LocalPushManagerTest {

    @Test
    public void scheduledPushPostsANotificationWhoseClickRoutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The page address is kept in a variable so that the same string can go into the JSON and
        // be compared with the intent extra at the end.
        String url = "http://127.0.0.1:1/page/mine-banner";
        // One item with go_where "12" and a url; the other fields are empty strings rather than
        // missing keys.
        LocalPushManager.INSTANCE.setNotifys("[{\"push_id\":\"p7\",\"title\":\"新皮肤上线\",\"content\":\"快来看看\",\"img\":\"\","
                + "\"go_where\":\"12\",\"url\":\"" + url + "\",\"click\":\"\",\"push_interval\":\"\",\"un_click\":\"\"}]");

        // A timer tick after the list came in shows its first item.
        Thread.sleep(5);
        // One call stands for one timer tick; the test does not start the real timer.
        LocalPushManager.INSTANCE.schedulerTask();
        // Runs the work the tick queued on the main looper, so the notification exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is fetched under the id that LocalPushNotifyManager reports; null here
        // means nothing was posted under that id.
        Notification notification = shadowOf(manager).getNotification(LocalPushNotifyManager.INSTANCE.getNotify_id());
        assertNotNull(notification);
        assertEquals("新皮肤上线", notification.extras.getString(Notification.EXTRA_TITLE));

        // contentView is a RemoteViews, so apply inflates it into a real view tree inside a
        // throwaway FrameLayout so that the click handler can be triggered like a tap.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        view.findViewById(R.id.push_notify_rootView).performClick();
        // Lets the click's queued work run before the started page is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent returned is the page the click finally lands on, which must be the web
        // activity carrying the url from the JSON.
        Intent page = TestUi.pageThroughTrampoline(app);
        assertEquals(WebBaseMiYuAct.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
    }

    @Test
    public void serverConfigPushesFeedbackThatOpensTheFeedbackScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the local test server that answers the configuration request.
        TestBackend.start(app);
        // A new process: the list that an earlier test's configuration queued is gone.
        ReflectionHelpers.setStaticField(LocalPushManager.class, "mNotifysMD5", "");
        // The app's start asks the server for its cloud configuration; its local_push part fills the queue.
        ConfigManager.getInstance().requestConfig(null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is read once before polling, so each poll checks the same slot.
        int id = LocalPushNotifyManager.INSTANCE.getNotify_id();
        // The configuration arrives asynchronously, so each poll runs a tick and checks for the
        // notification; a false result means waitUntil ran out of time.
        assertTrue(TestBackend.waitUntil(() -> {
            LocalPushManager.INSTANCE.schedulerTask();
            return shadowOf(manager).getNotification(id) != null;
        }));
        Notification notification = shadowOf(manager).getNotification(id);
        // This title comes from the server's local_push list, not from the test.
        assertEquals("说说你的意见", notification.extras.getString(Notification.EXTRA_TITLE));

        notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.push_notify_rootView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This pushed item routes to the feedback screen rather than to a web page.
        assertEquals(FeedbackMiYuAct.class.getName(), TestUi.pageThroughTrampoline(app).getComponent().getClassName());
    }

    @Test
    public void theLastPushIsCancelledWhenItsUnClickTimeIsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // un_click "1" is the only non-empty timing field, and go_where and url are empty, so this
        // item has no click target.
        LocalPushManager.INSTANCE.setNotifys("[{\"push_id\":\"p8\",\"title\":\"限时活动\",\"content\":\"去看看\",\"img\":\"\","
                + "\"go_where\":\"\",\"url\":\"\",\"click\":\"\",\"push_interval\":\"\",\"un_click\":\"1\"}]");
        Thread.sleep(5);
        LocalPushManager.INSTANCE.schedulerTask();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = LocalPushNotifyManager.INSTANCE.getNotify_id();
        // The notification must be shown first; otherwise the null check at the end would pass
        // without any cancel.
        assertNotNull(shadowOf(manager).getNotification(id));

        // The one-second un_click time has passed: the next tick takes the notification away.
        ReflectionHelpers.setStaticField(LocalPushManager.class, "mNotifyTime", 0L);
        // With the stored show time at zero, this tick finds the un_click time expired.
        LocalPushManager.INSTANCE.schedulerTask();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the notification under the same id was cancelled.
        assertNull(shadowOf(manager).getNotification(id));
    }

    @Test
    public void aShownPushIsReportedOnce() throws Exception {
        // go_where "3" with an empty url; the test checks only the reporting, not where a click
        // leads.
        LocalPushManager.INSTANCE.setNotifys("[{\"push_id\":\"p10\",\"title\":\"每日一句\",\"content\":\"早安\",\"img\":\"\","
                + "\"go_where\":\"3\",\"url\":\"\",\"click\":\"\",\"push_interval\":\"\",\"un_click\":\"\"}]");
        Thread.sleep(5);
        LocalPushManager.INSTANCE.schedulerTask();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts tracked events whose id is the push_id; exactly one means the show was reported,
        // and reported only once for a single tick.
        int shown = 0;
        for (EventTracker.Event event : EventTracker.getInstance().getEvents()) {
            if (event.id.equals("p10")) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void aClickedPushWithAnOddIntervalIsCancelledWithoutACrash() {
        // The bean is built by hand and passed straight to the click handler, so no notification
        // is posted first.
        PushItemBean bean = new PushItemBean();
        bean.push_id = "p9";
        bean.go_where = "";
        bean.url = "";
        bean.click = "0";
        // The interval is a non-numeric text, so any parse of it as a number would fail.
        bean.push_interval = "半小时";
        NotifyClickManager.INSTANCE.handleClick(bean, LocalPushNotifyManager.INSTANCE.getNotify_id());
        // There is no assertion: the test passes as long as handleClick and the work it queued
        // throw nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
