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
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.LoginContract;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.LoginPresenter;
import com.ralberen.keyboard.core.ShadowPlaybackMediaPlayer;
import com.ralberen.keyboard.core.VideoPlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.TestBackend;

/** A course's free lesson plays through the player; a locked one asks to be unlocked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowPlaybackMediaPlayer.class)
public class ArticleAudioDetailMiYuActTest {

    @After
    public void tearDown() {
        VideoPlayerManager.getInstance().releasePlayer(false);
        LoginHelper.logout();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void login(Application app, BackendServer server) throws InterruptedException {
        String phone = "1378765" + String.format("%04d", System.nanoTime() % 10000);
        AtomicReference<String> state = new AtomicReference<>();
        LoginPresenter presenter = new LoginPresenter(app, new LoginContract.LoginView() {
            @Override
            public void onSmsCodeSent(String msg) {
                state.set("sent");
            }

            @Override
            public void onPhoneLoginSuccess(String msg) {
                state.set("ok");
            }

            @Override
            public void onPhoneLoginFailed(String errorCode, String errorMsg) {
                state.set("failed");
            }
        });
        presenter.sendSmsCode(phone, "login");
        waitUntil(() -> state.get() != null);
        presenter.login(phone, server.lastSmsCode(phone), "", "0");
        waitUntil(() -> "ok".equals(state.get()) || "failed".equals(state.get()));
        assertEquals("ok", state.get());
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aFreeLessonPlaysAndALockedOneAsksToUnlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = TestBackend.start(app);
        login(app, server);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(312_000, 0));

        Intent intent = new Intent(app, ArticleAudioDetailMiYuAct.class)
                .putExtra(ArticleAudioDetailMiYuAct.SESSION_ID, "c1");
        ArticleAudioDetailMiYuAct activity = Robolectric.buildActivity(ArticleAudioDetailMiYuAct.class, intent).setup().get();
        ArticleAudioListSelectMiYuView lessons = activity.findViewById(R.id.list_select_layout);
        waitUntil(() -> lessons.getLessonsFragment().getView() != null);
        RecyclerView list = lessons.getLessonsFragment().getView().findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitUntil(() -> adapter.getData().size() == 2);
        assertEquals(2, adapter.getData().size());
        layOut(list);

        // the first lesson is free: it plays through the media player
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        waitUntil(() -> player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying());
        assertTrue(player.getMediaPlayer().isPlaying());
        assertEquals(3, player.getPlayerState());
        assertEquals("c1l1", player.getCurrentItem().id);

        // the second is locked (not bought, not VIP): the tap asks to unlock it and plays nothing
        list.scrollToPosition(1);
        layOut(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.article_unlock_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("c1l1", player.getCurrentItem().id);
    }
}
