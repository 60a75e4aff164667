/*
 * Checks that the like list activity for a collection shows as many items as the test backend's
 * stub data holds for that collection. The expected count is read from the same
 * stubs/data/emojis.json file, so the test follows edits to it. The activity is started the way
 * the app starts it, through startWithTheme from a bare host activity, and the queued intent is
 * then built into the real activity.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileReader;

import backend.TestBackend;

/** A collection's like list shows the emojis the server holds for that collection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineLikeMiYuActTest {

    @Test
    public void listsTheServersLikes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        // The server's collection "t1" and how many emojis it holds.
        JsonObject data;
        // A relative path, resolved against the directory the tests run in.
        try (FileReader reader = new FileReader("stubs/data/emojis.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        int expected = data.getAsJsonArray("themes").get(0).getAsJsonObject().getAsJsonArray("emoji_ids").size();
        // Guards that the first collection in the file is still t1; otherwise the count taken
        // above would belong to a different collection.
        assertEquals("t1", data.getAsJsonArray("themes").get(0).getAsJsonObject().get("id").getAsString());

        EmojiCategoryBean.ThemeBean theme = new EmojiCategoryBean.ThemeBean();
        theme.id = "t1";
        theme.theme_name = "开心";
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        MineLikeMiYuAct.startWithTheme(host.get(), theme.id, theme.theme_name, theme, 0);
        // Under Robolectric startWithTheme only queues the intent; it is taken here and built on
        // its own below.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();

        ActivityController<MineLikeMiYuAct> controller = Robolectric.buildActivity(MineLikeMiYuAct.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.mine_collection_recycle_view);
        // The list fills after setup from the backend, so the count is awaited before it is
        // compared; comparing right away would see an empty adapter.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(expected, list.getAdapter().getItemCount());
        controller.destroy();
        host.destroy();
    }
}
