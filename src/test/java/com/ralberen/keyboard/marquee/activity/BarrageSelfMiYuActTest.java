/*
 * Opens the self-barrage screen against the test backend and reads the DanmakuView's private item
 * list by reflection to see what is on screen. send types into the input and taps send. The server
 * checks the text before it appears, so the tests wait on frames until the list or the input
 * changes. The tests cover a passed text moving right to left and then being cleared, a blocked
 * text being dropped, the sent text winning over edits made during the check, and the back
 * button's position after two background taps.
 */
package com.ralberen.keyboard.marquee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.MotionState;
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.DanmakuFactory;
import com.ralberen.keyboard.view.danmaku.danmaku.model.android.Danmakus;
import com.ralberen.keyboard.view.danmaku.ui.widget.DanmakuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import backend.TestBackend;

/** The self-barrage screen: a sent text, once the server passes it, crosses the screen right to left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarrageSelfMiYuActTest {

    private ActivityController<BarrageSelfMiYuAct> controller;
    private BarrageSelfMiYuAct activity;
    private DanmakuView danmakuView;

    /**
     * Reads the view's private danmakus field through reflection and returns its snapshot() list.
     */
    private List<MotionState> items() throws Exception {
        Field field = DanmakuView.class.getDeclaredField("danmakus");
        field.setAccessible(true);
        return ((Danmakus) field.get(danmakuView)).snapshot();
    }

    private void send(String text) {
        EditText input = activity.findViewById(R.id.et_text);
        input.setText(text);
        activity.findViewById(R.id.bt_send).performClick();
    }

    @Before
    public void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backend starts before the activity is built, so requests made during setup reach it.
        TestBackend.start(app);
        controller = Robolectric.buildActivity(BarrageSelfMiYuAct.class).setup();
        activity = controller.get();
        danmakuView = activity.findViewById(R.id.view_danmaku);
        // Each test starts only once the view reports that it is prepared.
        TestBackend.waitUntilFrames(() -> danmakuView.isPrepared());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void aPassedTextCrossesTheScreenRightToLeft() throws Exception {
        assertTrue(danmakuView.isPrepared());
        send("生日快乐");
        TestBackend.waitUntilFrames(() -> !items().isEmpty());
        MotionState item = items().get(0);
        assertEquals("生日快乐", item.label);

        // A 400 by 200 bitmap gives draw() a real canvas to lay the item out on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // Move into the item's time on screen and draw; then later, and draw again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(item.getStartTime() - danmakuView.getCurrentTimeData() + 500));
        danmakuView.draw(canvas);
        // Only the right-to-left item type is read here; the cast throws if the factory made
        // another kind.
        float first = ((DanmakuFactory.R2LDanmaku) item).x;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        danmakuView.draw(canvas);
        float later = ((DanmakuFactory.R2LDanmaku) item).x;
        assertTrue("moves left: " + first + " -> " + later, later < first);
        assertTrue(item.isVisible());

        // Clear empties the screen and the replay list.
        activity.findViewById(R.id.tv_clear).performClick();
        assertTrue(items().isEmpty());
    }

    @Test
    public void aBlockedTextIsClearedAndNotShown() throws Exception {
        send("不要赌博");
        EditText input = activity.findViewById(R.id.et_text);
        TestBackend.waitUntilFrames(() -> input.getText().length() == 0);
        assertEquals("", input.getText().toString());
        // A short real wait gives a late item the chance to appear before the list is checked for
        // being empty.
        Thread.sleep(200);
        assertTrue(items().isEmpty());
    }

    @Test
    public void theCheckedTextIsShownNotOneEditedWhileTheCheckRan() throws Exception {
        send("生日快乐");
        // Typed on before the server's answer comes in.
        ((EditText) activity.findViewById(R.id.et_text)).setText("不要赌博");
        TestBackend.waitUntilFrames(() -> !items().isEmpty());
        // The label must match what was sent, so the screen keeps the text from the send tap
        // instead of reading the field when the answer arrives.
        assertEquals("生日快乐", items().get(0).label);
    }

    @Test
    public void aSecondBackgroundTapPutsTheBackButtonBackBelowTheTopBar() {
        View back = activity.findViewById(R.id.iv_back);
        View top = activity.findViewById(R.id.view_top);
        shadowOf(Looper.getMainLooper()).idle();
        // Before any tap, the back button sits directly under the top bar.
        assertEquals(top.getBottom(), back.getTop());
        // The first tap moves the controls off screen, the second brings them back.
        activity.findViewById(R.id.view_bg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.view_bg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(top.getBottom(), back.getTop());
    }
}
