/*
 * Opens the pack detail screen for a theme with id t2, waits until the image list holds two items
 * from the backend, and then taps the add view. It checks that the click stores the pack in
 * ImageStorageManager at once, relabels the button, and later shows up on the BackendServer
 * returned by TestBackend.start. The local store is checked straight after the click, while the
 * server flag is polled. The stored pack is finally compared with the number of images shown.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.TestBackend;

/** A pack opened from the market shows the server's images; adding it stores it and tells the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionTricksDetailMiYuActTest {

    /**
     * Polls for up to ten seconds, running the main looper's queued work and sleeping 10 ms each
     * round. It returns quietly on timeout and leaves the failure to the assert that follows.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void addedPackIsStoredAndTheServerIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        BackendServer server = TestBackend.start(app);
        // Only id and theme_name are filled in. The bean travels as the "theme_bean" extra, with
        // category type "2".
        EmojiCategoryBean.ThemeBean theme = new EmojiCategoryBean.ThemeBean();
        theme.id = "t2";
        theme.theme_name = "萌宠";
        Intent intent = new Intent(app, ExpressionTricksDetailMiYuAct.class)
                .putExtra("theme_bean", theme).putExtra("category_type", "2");
        ActivityController<ExpressionTricksDetailMiYuAct> controller =
                Robolectric.buildActivity(ExpressionTricksDetailMiYuAct.class, intent).setup();
        try {
            ExpressionTricksDetailMiYuAct act = controller.get();
            RecyclerView images = act.findViewById(R.id.recycler_view);
            // Two is the image count the backend gives pack t2, and the assert below repeats the
            // check in case the wait timed out.
            waitUntil(() -> images.getAdapter().getItemCount() == 2);
            assertEquals(2, images.getAdapter().getItemCount());
            // Checking that the pack is not stored before the click shows that the later true
            // comes from the click.
            assertFalse(ImageStorageManager.getInstance().isThemeAdded("t2"));

            act.findViewById(R.id.tv_detail_add).performClick();
            assertTrue(ImageStorageManager.getInstance().isThemeAdded("t2"));
            // The add view's label changes once the pack is stored.
            assertEquals("已添加", ((TextView) act.findViewById(R.id.tv_detail_add)).getText().toString());
            // The server learns of the pack after the click, so it is polled rather than asserted
            // at once.
            waitUntil(() -> server.isThemeAdded("t2"));
            assertTrue(server.isThemeAdded("t2"));
            // the stored pack holds the images shown
            assertEquals(2, ImageStorageManager.getInstance().getTheme("t2").emojis.size());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
