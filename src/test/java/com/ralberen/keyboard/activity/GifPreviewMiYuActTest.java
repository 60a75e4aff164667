/*
 * Shows a doutu bean in GifPreviewMiYuAct, taps the action bar's right container, and then
 * rebuilds the DoutuRepository singleton to read the saved packs back. Clearing
 * DoutuRepository.instance before the activity starts and again after the click makes getInstance
 * build a fresh repository each time. The list is therefore read back from storage rather than
 * from the object the activity used. TestBackend is started before each test.
 */
package com.ralberen.keyboard.activity;

import backend.TestBackend;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.DoutuRepository;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.emoji.bean.DoutuBean;
import com.ralberen.keyboard.emoji.bean.DoutuDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** A meme pack taken from its preview is listed among the keyboard's doutu packs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifPreviewMiYuActTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void takenPackIsListedInTheKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        DoutuRepository.context = app;
        // Dropping the singleton means no state from an earlier test leaks in.
        DoutuRepository.instance = null;
        DoutuBean doutu = new DoutuBean();
        doutu.doutuId = "d1";
        doutu.title = "斗图";
        doutu.imgUrl = "127.0.0.1/files/emoji_1.png";
        // The bean travels as the "data" extra, with type 0.
        Intent intent = new Intent(app, GifPreviewMiYuAct.class).putExtra("type", 0).putExtra("data", doutu);
        ActivityController<GifPreviewMiYuAct> controller = Robolectric.buildActivity(GifPreviewMiYuAct.class, intent).setup();
        try {
            GifPreviewMiYuAct act = controller.get();
            assertEquals("斗图", ((TextView) act.findViewById(R.id.tv_preview_name)).getText().toString());
            TextView add = act.findViewById(R.id.actionbar_right_text);
            // The click goes to the container, while the label it changes is the text view found
            // above.
            act.findViewById(R.id.actionbar_right_container).performClick();
            assertEquals("已添加", add.getText().toString());
            // read back as the next keyboard session does
            DoutuRepository.instance = null;
            List<DoutuDetailBean> packs = DoutuRepository.getInstance().getDoutuList();
            assertEquals(1, packs.size());
            assertEquals("斗图", packs.get(0).getName());
            // The pack is also found by its id d1.
            assertTrue(DoutuRepository.getInstance().hasDoutu("d1"));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
