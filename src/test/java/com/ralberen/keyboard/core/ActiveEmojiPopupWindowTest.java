/*
 * Builds the active-emoji popup on a created input method service, lets its server request finish,
 * then checks that its grid has items. With the looper paused, nothing posted to the main thread
 * runs until the test idles it.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import backend.TestBackend;

/** The active-emoji popup fills its grid with the server's emojis, page by page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActiveEmojiPopupWindowTest {

    @Test
    public void popupListsTheServersEmojis() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        ServiceController<MiYuIMEService> controller = Robolectric.buildService(MiYuIMEService.class).create();
        ActiveEmojiPopupWindow popup = new ActiveEmojiPopupWindow(controller.get(), 1080, 600);
        // 50 rounds, each advancing the main looper by 100 ms and sleeping 20 ms of real time so
        // background network work can post its result; about five seconds of looper time in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        RecyclerView grid = popup.getContentView().findViewById(R.id.recycler_active_emoji);
        assertNotNull(grid);
        assertTrue("no emojis in the grid", grid.getAdapter().getItemCount() > 0);
        controller.destroy();
    }
}
