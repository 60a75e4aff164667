/*
 * Opens RollingBarrageMiYuAct with a text in the "rolling_text" extra, against the test backend.
 * Choreographer frames are paused, so the scroll moves only when the test advances the clock.
 * Setup waits until the content view shows the text the server passed. One test reads the text's
 * translationX over two 600 ms steps; the other opens the settings dialog, taps a colour and
 * checks the text's colour.
 */
package com.ralberen.keyboard.marquee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.MarqueeConstants;
import com.ralberen.keyboard.marquee.view.MarqueeSettingMiYuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import backend.TestBackend;

/** The rolling LED screen: the given text, once the server passes it, moves across the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RollingBarrageMiYuActTest {

    private ActivityController<RollingBarrageMiYuAct> controller;
    private RollingBarrageMiYuAct activity;
    private TextView content;

    @Before
    public void openWithText() throws Exception {
        // Frames (the scroll animator's) run only as the clock advances.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        Intent intent = new Intent(app, RollingBarrageMiYuAct.class).putExtra("rolling_text", "生日快乐");
        controller = Robolectric.buildActivity(RollingBarrageMiYuAct.class, intent).setup();
        activity = controller.get();
        content = activity.findViewById(R.id.tv_content);
        // The text appears only after the server's check, so setup waits on frames until the view
        // holds it.
        TestBackend.waitUntilFrames(() -> "生日快乐".contentEquals(content.getText()));
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theTextShowsAndMovesAsTheClockAdvances() {
        assertEquals("生日快乐", content.getText().toString());
        float before = content.getTranslationX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        float after = content.getTranslationX();
        // Fails if the text moved by 0.01 px or less.
        assertNotEquals(before, after, 0.01f);
        // Right to left: the text moves towards the left edge.
        assertEquals(true, after < before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A second step must keep moving left, so the scroll goes on and is not a single jump.
        assertEquals(true, content.getTranslationX() < after);
    }

    @Test
    public void aColourPickedInTheSettingsDialogColoursTheText() {
        activity.findViewById(R.id.iv_marquee_setting).performClick();
        // The dialog is a fragment; 100 ms lets its transaction run before the fragments are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MarqueeSettingMiYuDialog dialog = null;
        // Scans every fragment; if more than one settings dialog were present, the last one found
        // is used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MarqueeSettingMiYuDialog) {
                dialog = (MarqueeSettingMiYuDialog) fragment;
            }
        }
        assertNotNull(dialog);
        ViewGroup colours = (ViewGroup) dialog.findView(R.id.ll_marquee_text_colors);
        // The fourth swatch, at index 3, must colour the text with entry 3 of the same colour
        // array, parsed by Color.parseColor.
        colours.getChildAt(3).performClick();
        assertEquals(Color.parseColor(MarqueeConstants.Companion.getSTextColorArray()[3]), content.getCurrentTextColor());
    }
}
