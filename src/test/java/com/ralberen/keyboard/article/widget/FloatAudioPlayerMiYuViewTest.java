package com.ralberen.keyboard.article.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.CourseVideoBean;
import com.ralberen.keyboard.core.ShadowPlaybackMediaPlayer;
import com.ralberen.keyboard.core.VideoPlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The floating mini-player follows the course player's state, as EventBroadcaster sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowPlaybackMediaPlayer.class)
public class FloatAudioPlayerMiYuViewTest {

    @After
    public void tearDown() {
        VideoPlayerManager.getInstance().releasePlayer(false);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theFloatPlayerShowsPlayAndPauseOfTheLesson() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(312_000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatAudioPlayerMiYuView view = new FloatAudioPlayerMiYuView(activity);
        view.onResume();
        View play = view.findViewById(R.id.iv_play);

        CourseVideoBean course = new CourseVideoBean();
        course.serues = new CourseVideoBean.SeruesBean();
        course.serues.sessionid = "c1";
        course.list = new ArrayList<>();
        CourseVideoBean.ListBean lesson = new CourseVideoBean.ListBean();
        lesson.id = "c1l1";
        lesson.sessionid = "c1";
        lesson.resource_url = "http://127.0.0.1/files/lesson_c1l1.mp3";
        course.list.add(lesson);
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        player.setPlaylist(course, 0, false, 0);
        player.playCurrent();

        waitUntil(play::isSelected);
        assertTrue(play.isSelected());
        assertEquals(View.VISIBLE, view.getVisibility());

        player.pause();
        waitUntil(() -> !play.isSelected());
        assertFalse(play.isSelected());
        view.onDetach();
    }
}
