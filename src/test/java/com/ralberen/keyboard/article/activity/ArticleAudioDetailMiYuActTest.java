/*
 * Runs the course audio page against the local test backend, with the media player shadowed. One
 * test checks that a free lesson plays and a locked one does not. The other checks that a page
 * opened for the course the player already holds still lists its lessons. Both tests build the
 * page with the SESSION_ID extra "c1", wait until the lessons fragment has a view, then wait until
 * its adapter holds two lessons. The player is the shared VideoPlayerManager instance, so tearDown
 * resets it and logs out for the tests that come after.
 */
package com.ralberen.keyboard.article.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.article.widget.ArticleAudioListSelectMiYuView;
import com.ralberen.keyboard.bean.CourseVideoBean;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.ShadowPlaybackMediaPlayer;
import com.ralberen.keyboard.core.VideoPlayerManager;
import com.ralberen.keyboard.TestUi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.TestBackend;

/** A course's free lesson plays through the player; a locked one asks to be unlocked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowPlaybackMediaPlayer.class)
public class ArticleAudioDetailMiYuActTest {

    @After
    public void tearDown() {
        // reset, not only release: a player left holding this course's lesson makes the next
        // screen of the course open on it without asking the server (FloatAudioPlayerMiYuViewTest).
        VideoPlayerManager.getInstance().reset();
        LoginHelper.logout();
    }

    @Test
    public void aFreeLessonPlaysAndALockedOneAsksToUnlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        // The suffix is nanoTime % 10000, zero-padded to four digits (42 becomes 0042), so an
        // account left on the backend by an earlier run is seldom reused.
        assertTrue(TestBackend.login(app, "1378765" + String.format("%04d", System.nanoTime() % 10000)));
        // Gives the shadow player media info for every source (312000 ms long, no preparation
        // delay), so setting a lesson's URL does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(312_000, 0));

        Intent intent = new Intent(app, ArticleAudioDetailMiYuAct.class)
                .putExtra(ArticleAudioDetailMiYuAct.SESSION_ID, "c1");
        ActivityController<ArticleAudioDetailMiYuAct> controller =
                Robolectric.buildActivity(ArticleAudioDetailMiYuAct.class, intent).setup();
        ArticleAudioDetailMiYuAct activity = controller.get();
        ArticleAudioListSelectMiYuView lessons = activity.findViewById(R.id.list_select_layout);
        // The lesson list lives in a fragment whose view appears only after setup, so it is polled
        // for.
        TestBackend.waitUntil(() -> lessons.getLessonsFragment().getView() != null);
        RecyclerView list = lessons.getLessonsFragment().getView().findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        TestBackend.waitUntil(() -> adapter.getData().size() == 2);
        // waitUntil's result is not asserted, so this line is the one that fails if the lessons
        // never arrive.
        assertEquals(2, adapter.getData().size());
        // Layout creates the view holders; without it findViewHolderForAdapterPosition returns
        // null.
        TestUi.layOut(list);

        // the first lesson is free: it plays through the media player
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        // Playback starts asynchronously, so the wait covers both the player being created and it
        // playing.
        TestBackend.waitUntil(() -> player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying());
        assertTrue(player.getMediaPlayer().isPlaying());
        // 3 is the same state that the second test waits for after playCurrent.
        assertEquals(3, player.getPlayerState());
        assertEquals("c1l1", player.getCurrentItem().id);

        // the second is locked (not bought, not VIP): the tap asks to unlock it and plays nothing
        list.scrollToPosition(1);
        TestUi.layOut(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Idling the main looper lets the toast post before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.article_unlock_tip), ShadowToast.getTextOfLatestToast());
        // The current item is still the first lesson, which shows the locked tap started nothing.
        assertEquals("c1l1", player.getCurrentItem().id);
        controller.destroy();
    }

    /** The mini-player's tap opens the playing course on its play page: the lesson list shows the course. */
    @Test
    public void theCourseOfThePlayingLessonOpensWithItsLessons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(312_000, 0));
        // A two-lesson course is built by hand and loaded straight into the player, without asking
        // the server.
        CourseVideoBean course = new CourseVideoBean();
        course.serues = new CourseVideoBean.SeruesBean();
        course.serues.sessionid = "c1";
        course.list = new ArrayList<>();
        for (String id : new String[] {"c1l1", "c1l2"}) {
            CourseVideoBean.ListBean lesson = new CourseVideoBean.ListBean();
            lesson.id = id;
            lesson.title = "Lesson " + id;
            lesson.sessionid = "c1";
            lesson.resource_url = "http://127.0.0.1/files/lesson_" + id + ".mp3";
            course.list.add(lesson);
        }
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        // Loading the player before the page exists is the state the tearDown comment warns about,
        // here created on purpose.
        player.setPlaylist(course, 0, false, 0);
        player.playCurrent();
        // The page is opened only after playback has reached state 3, so it meets a course that is
        // already playing.
        TestBackend.waitUntil(() -> player.getPlayerState() == 3);

        // as FloatAudioPlayerMiYuView's tap starts it
        Intent intent = new Intent(app, ArticleAudioDetailMiYuAct.class)
                .putExtra(ArticleAudioDetailMiYuAct.SESSION_ID, "c1");
        ActivityController<ArticleAudioDetailMiYuAct> controller =
                Robolectric.buildActivity(ArticleAudioDetailMiYuAct.class, intent).setup();
        ArticleAudioListSelectMiYuView lessons = controller.get().findViewById(R.id.list_select_layout);
        TestBackend.waitUntil(() -> lessons.getLessonsFragment().getView() != null);
        RecyclerView list = lessons.getLessonsFragment().getView().findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Two lessons must show whether the page takes them from the player, which holds both, or
        // from the server.
        TestBackend.waitUntil(() -> adapter.getData().size() == 2);
        assertEquals(2, adapter.getData().size());
        controller.destroy();
    }
}
