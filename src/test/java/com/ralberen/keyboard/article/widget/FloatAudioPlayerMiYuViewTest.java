/*
 * Checks the floating mini-player against the shared VideoPlayerManager. playLesson loads that
 * player with a one-lesson course c1 and starts it through the shadowed media player. The first
 * test wires the view by hand into a bare Activity and calls its onResume and onDetach itself. The
 * second opens the course list page and reaches that page's floatAudioView field by reflection. In
 * both tests the play button's selected state is polled, because it changes when the player's
 * state reaches the view, not when the call returns. tearDown resets the player.
 */
package com.ralberen.keyboard.article.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralberen.biz.utils.ClickUtils;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ArticleCourseMiYuAct;
import com.ralberen.keyboard.article.activity.ArticleAudioDetailMiYuAct;
import com.ralberen.keyboard.bean.CourseVideoBean;
import com.ralberen.keyboard.core.ShadowPlaybackMediaPlayer;
import com.ralberen.keyboard.core.VideoPlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

import backend.TestBackend;

/** The floating mini-player follows the course player's state, as EventBroadcaster sends it; it floats over the course list and a tap opens the course. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowPlaybackMediaPlayer.class)
public class FloatAudioPlayerMiYuViewTest {

    @After
    public void tearDown() {
        // reset, not only release: the player would still hold course c1 and its lesson, and the
        // next screen of c1 (ArticleAudioDetailMiYuActTest) would open on them without asking the server.
        VideoPlayerManager.getInstance().reset();
    }

    /** Plays the one lesson of course c1. */
    private static VideoPlayerManager playLesson() {
        // Media info for every source (312000 ms, no preparation delay) so the shadow player
        // accepts the lesson URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(312_000, 0));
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
        // Callers wait on the player's state or on the view afterwards, rather than on this call
        // returning.
        player.playCurrent();
        return player;
    }

    @Test
    public void theFloatPlayerShowsTheLessonPlayingAndATapPausesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatAudioPlayerMiYuView view = new FloatAudioPlayerMiYuView(activity);
        // No page drives this view, so onResume is called by hand here and onDetach at the end.
        view.onResume();
        View play = view.findViewById(R.id.iv_play);

        // Playback starts only after the view is resumed, so the view is already following when
        // the first state change arrives.
        VideoPlayerManager player = playLesson();

        TestBackend.waitUntil(play::isSelected);
        assertTrue(play.isSelected());
        assertEquals(View.VISIBLE, view.getVisibility());

        // a single tap on the play button pauses (the last click of an earlier test is forgotten)
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        play.performClick();
        TestBackend.waitUntil(() -> !play.isSelected());
        assertFalse(play.isSelected());
        // After the pause the state is 4, where it was 3 while playing.
        assertEquals(4, player.getPlayerState());
        view.onDetach();
    }

    @Test
    public void thePlayingLessonShowsTheFloatPlayerThatOpensItsCourse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        VideoPlayerManager player = playLesson();
        // The course page is opened only once the player reaches state 3, so the page starts with
        // a lesson already playing.
        TestBackend.waitUntil(() -> player.getPlayerState() == 3);

        ActivityController<ArticleCourseMiYuAct> controller = Robolectric.buildActivity(ArticleCourseMiYuAct.class,
                new Intent(app, ArticleCourseMiYuAct.class)).setup();
        // try/finally winds the page down even when an assertion inside fails.
        try {
            // floatAudioView is private to the page and is read by reflection, so renaming that
            // field breaks this test.
            Field field = ArticleCourseMiYuAct.class.getDeclaredField("floatAudioView");
            field.setAccessible(true);
            View floatPlayer = (View) field.get(controller.get());
            TestBackend.waitUntil(() -> floatPlayer.findViewById(R.id.iv_play).isSelected());
            assertEquals(View.VISIBLE, floatPlayer.getVisibility());
            assertTrue(floatPlayer.findViewById(R.id.iv_play).isSelected());

            // a tap on the cover
            floatPlayer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            floatPlayer.layout(0, 0, floatPlayer.getMeasuredWidth(), floatPlayer.getMeasuredHeight());
            View cover = floatPlayer.findViewById(R.id.iv_cover);
            // The tap lands at the cover's centre; for example, a cover at left 10 and 40 wide
            // gives x = 30.
            float x = cover.getLeft() + cover.getWidth() / 2f;
            float y = cover.getTop() + cover.getHeight() / 2f;
            // Earlier started Intents are cleared so the next one read is the one from this tap.
            shadowOf(app).clearNextStartedActivities();
            long now = SystemClock.uptimeMillis();
            // A real DOWN/UP pair, 50 ms apart at the same point, goes through the view's touch
            // handling instead of performClick.
            floatPlayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            floatPlayer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(ArticleAudioDetailMiYuAct.class.getName(), opened.getComponent().getClassName());
            // The started page carries c1, the course playLesson loaded.
            assertEquals("c1", opened.getStringExtra(ArticleAudioDetailMiYuAct.SESSION_ID));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
