/*
 * Runs the quick-phrases popup end to end. A local test backend serves the cloud configuration,
 * and the business service is bound in-process. The popup is then opened through
 * KeyBoardPopupWindowManager, and a tap on the row showing 早上好呀 must put exactly that text into an
 * open TypingField. The cached cloud bean is cleared before the config request and restored in
 * finally, so later tests see the value they had before.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.biz.BusinessService;
import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.biz.utils.ConfigManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.keyboard.assist.TypingField;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.TestBackend;

/**
 * The keyboard's quick-phrases popup lists the lines of the phrase tab that the server's cloud
 * configuration names, and a tap on one commits it into the field being typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPhrasesPopupWindowTest {

    /**
     * Polls for at most 10 seconds and returns null if no row shows the text by then. Each round
     * idles the main looper and measures and lays out the content at 1080×1200 by hand, so rows
     * added by asynchronous loading get created and can be found by TypingField.rowShowing.
     */
    private static View waitForRow(View content, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        View row = null;
        while (row == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 1080, 1200);
            row = TypingField.rowShowing(content, text);
            Thread.sleep(10);
        }
        return row;
    }

    @Test
    public void aTapOnALineCommitsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        // Stores false under this process-wide cache key before any business client is created.
        CacheHelper.putProcessBoolean(app, "Business_p_p_dialog_key_v2", false);
        // the business service the app binds at start (the quick phrases come through it)
        BusinessService business = Robolectric.setupService(BusinessService.class);
        // Registers the binder from the service's own onBind, so a bindService to this component
        // connects to this in-process instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BusinessService.class),
                business.onBind(new Intent(app, BusinessService.class)));
        // Requesting the business client binds to the registered service, and the idle that
        // follows lets the queued connection callback run.
        BizClientProvider.getBusiness(app);
        shadowOf(Looper.getMainLooper()).idle();
        // the tabs come with the app's cloud configuration, as the start asks the server for it
        AppCloudBean cloud = UserManager.INSTANCE.getAppCloudBean();
        // Clearing the cached bean makes requestConfig fetch from the backend, and waitUntil
        // blocks until the phrase tab list has arrived from that response.
        UserManager.setAppCloudBean(null);
        ConfigManager.getInstance().requestConfig(null);
        TestBackend.waitUntil(() -> UserManager.getPhraseTabList() != null);
        TypingField typing = TypingField.open("").showKeyboard();
        KeyBoardPopupWindowManager popups = KeyBoardPopupWindowManager.Companion.getInstance();
        try {
            // Passing (false, true) opens the popup, and the finally block passes (false, false)
            // to close it again.
            popups.showQuickPhrasesPopuWindow(false, true);
            assertTrue(popups.getMIsQuickphrasePopShow());
            // The popup is read from the manager's private field to reach its content view.
            QuickPhrasesPopupWindow popup = ReflectionHelpers.getField(popups, "mQuickPhrasesPopupWindow");

            View line = waitForRow(popup.getContentView(), "早上好呀");
            assertNotNull(line);
            // The click goes to the row's item frame view, not to the row root returned by
            // waitForRow.
            line.findViewById(R.id.item_quick_phrases_view_fl).performClick();

            assertEquals("早上好呀", typing.text());
        } finally {
            popups.showQuickPhrasesPopuWindow(false, false);
            // Puts back the bean saved before the request, even when an assertion above has
            // failed.
            UserManager.setAppCloudBean(cloud);
            typing.close();
        }
    }
}
