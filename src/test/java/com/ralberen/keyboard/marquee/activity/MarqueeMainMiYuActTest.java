/*
 * Covers the LED hub MarqueeMainMiYuAct and the screens its tiles start, each built from the
 * intent the hub started. The rolling test saves a text in MarqueeDataHelper's config and turns
 * off the first-visit and experience-agreement flags. It then passes the experience dialog and
 * expects the rolling screen to show the saved text. The emoji test waits for the backend's packs,
 * lays the grid out by hand and taps a picture to reach its detail page. The last test uses bobs
 * to check that the hub's emoji icon animates only while the hub is resumed.
 */
package com.ralberen.keyboard.marquee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.ImeUserExperienceDialog;
import com.ralberen.keyboard.core.MarqueeDataHelper;
import com.ralberen.keyboard.keyboard.assist.TypingField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.TestBackend;

/** The LED hub opens the rolling screen, which shows the text the user typed there before, and the emoji screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarqueeMainMiYuActTest {

    @Test
    public void rollingTileStartsTheRollingScreenWithTheTypedText() throws Exception {
        // The tiles' and the rolling text's animations run frame by frame only as the clock advances.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        // The text the rolling screen saved once the user typed it; not the first visit.
        new MarqueeDataHelper().saveConfig("content", "生日快乐");
        // Set to false so the tap below acts as on a later visit, not the first.
        CacheHelper.putBoolean(app, "Business_marquee_first_open", false);
        // False means the experience agreement is not given, so the tap below opens the
        // ImeUserExperienceDialog.
        CacheHelper.putBoolean(app, "Main_has_agree_user_experience", false);

        ActivityController<MarqueeMainMiYuAct> main = Robolectric.buildActivity(MarqueeMainMiYuAct.class).setup();
        // Without the experience agreement the tile asks first; "allow" goes on to the screen.
        main.get().findViewById(R.id.rolling_main_tab).performClick();
        // The cast also checks that the latest dialog is the experience dialog.
        ImeUserExperienceDialog dialog = (ImeUserExperienceDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RollingBarrageMiYuAct.class.getName(), started.getComponent().getClassName());

        // Built with the intent the hub started, so the rolling screen receives whatever the hub
        // put in it.
        ActivityController<RollingBarrageMiYuAct> rolling = Robolectric.buildActivity(RollingBarrageMiYuAct.class, started).setup();
        TextView content = rolling.get().findViewById(R.id.tv_content);
        assertEquals("生日快乐", content.getText().toString());
        rolling.destroy();
        main.destroy();
    }

    @Test
    public void emojiTileListsTheEmojiPacksAndATapRunsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        CacheHelper.putBoolean(app, "Business_marquee_first_open", false);
        ActivityController<MarqueeMainMiYuAct> main = Robolectric.buildActivity(MarqueeMainMiYuAct.class).setup();
        main.get().findViewById(R.id.marquee_emoji_tab).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<MarqueeEmojiMiYuAct> emoji = Robolectric.buildActivity(MarqueeEmojiMiYuAct.class, started).setup();
        RecyclerView grid = emoji.get().findViewById(R.id.cl_marquee_emoji);
        // The packs arrive from the backend after setup, so the test waits for the adapter to
        // fill.
        TestBackend.waitUntil(() -> grid.getAdapter().getItemCount() > 0);
        // Measuring and laying the grid out at 1080 by 1800 binds its rows, so view holders exist
        // for the lookups below.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);

        // the server's first pack: its name across the row, then its two pictures
        assertNotNull(TypingField.rowShowing(grid, "开心"));
        // Position 0 is the pack's name row, so position 1 is its first picture.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_emoji).performClick();
        Intent detail = shadowOf(emoji.get()).getNextStartedActivity();
        assertEquals(MarqueeEmojiDetailMiYuAct.class.getName(), detail.getComponent().getClassName());
        // Only the ending is checked, because the backend's host and port come before the path.
        assertTrue(detail.getStringExtra("url").endsWith("/files/emoji_1.png"));
        emoji.destroy();
        main.destroy();
    }

    @Test
    public void emojiTileIconsStopWhileTheHubIsPausedAndOnceItCloses() throws Exception {
        // The icons' animations run frame by frame only as the clock advances.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        CacheHelper.putBoolean(app, "Business_marquee_first_open", false);
        ActivityController<MarqueeMainMiYuAct> main = Robolectric.buildActivity(MarqueeMainMiYuAct.class).setup();
        View icon = main.get().findViewById(R.id.iv_emoji_icon_1);
        // Resumed, paused, resumed and destroyed in turn: the icon must move only while the hub is
        // resumed.
        assertTrue(bobs(icon));
        main.pause();
        assertFalse(bobs(icon));
        main.resume();
        assertTrue(bobs(icon));
        main.pause().stop().destroy();
        assertFalse(bobs(icon));
    }

    /** Whether the icon moves up or down over the next half second. */
    private static boolean bobs(View icon) {
        // One 100 ms step comes first, then the start value is taken and up to five more 100 ms
        // steps look for a move; a change at the second step returns true after 300 ms in all, and
        // no change in five steps returns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float start = icon.getTranslationY();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (icon.getTranslationY() != start) {
                return true;
            }
        }
        return false;
    }
}
