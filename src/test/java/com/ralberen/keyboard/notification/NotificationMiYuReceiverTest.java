/*
 * Sends the receiver two explicit broadcasts and checks the screen each one opens. The root click
 * starts WelcomeMiYuAct. The local push click carries a JSON payload in "push_click_extra" plus a
 * notify_id, and it must end on WebBaseMiYuAct with the payload's url as its "url" extra.
 */
package com.ralberen.keyboard.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.splash.WelcomeMiYuAct;
import com.ralberen.keyboard.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each notification action, broadcast to the receiver, opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class NotificationMiYuReceiverTest {

    @Test
    public void eachActionReachesItsScreen() {
        Application app = RuntimeEnvironment.getApplication();

        // An explicit intent with the action, no data and the receiver class as component, so only
        // this receiver gets it.
        app.sendBroadcast(new Intent(NotificationMiYuReceiver.GOLD_NOTIFICATION_ROOT_CLICK, null, app,
                NotificationMiYuReceiver.class));
        // Receivers run on the main looper, so the looper is idled before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeMiYuAct.class.getName(), launcher.getComponent().getClassName());

        String url = "http://127.0.0.1:1/page/mine-banner";
        Intent click = new Intent(NotificationMiYuReceiver.LOCAL_PUSH_NOTIFICATION_CLICK, null, app,
                NotificationMiYuReceiver.class)
                .putExtra("push_click_extra", "{\"push_id\":\"p1\",\"title\":\"t\",\"content\":\"c\",\"img\":\"\","
                        + "\"go_where\":\"12\",\"url\":\"" + url + "\",\"click\":\"\",\"push_interval\":\"\",\"un_click\":\"\"}")
                .putExtra("notify_id", 126711);
        app.sendBroadcast(click);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is read through TestUi.pageThroughTrampoline rather than from the application's
        // next started intent.
        Intent page = TestUi.pageThroughTrampoline(app);
        assertEquals(WebBaseMiYuAct.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
    }
}
