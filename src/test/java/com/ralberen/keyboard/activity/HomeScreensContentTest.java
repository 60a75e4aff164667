package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.LoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.TestBackend;

/**
 * The home screen's tabs and the screens they open, laid out by their window at the default
 * screen size: each list or pager has room and shows the server's items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeScreensContentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LoginHelper.logout();
    }

    /** Whether a view under root shows text and some of it is on the screen. */
    private static boolean shows(View root, String text) {
        return holds(root, text, true);
    }

    /** Whether a laid out view under root shows text (on the screen or, in a scrolling page, below it). */
    private static boolean holds(View root, String text, boolean onScreen) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.isShown() && hasRoom(root) && (!onScreen || root.getGlobalVisibleRect(new Rect()));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (holds(((ViewGroup) root).getChildAt(i), text, onScreen)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasRoom(View view) {
        return view != null && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** Taps the view and starts the screen that the tap asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private Activity open(View target) throws Exception {
        assertTrue(target.performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void homeTabsAndTheirScreensShowTheServersItems() throws Exception {
        TestBackend.start(app);
        assertTrue(TestBackend.login(app, "1391235" + String.format("%04d", System.nanoTime() % 10000)));
        SettingMiYuAct home = Robolectric.buildActivity(SettingMiYuAct.class, new Intent(app, SettingMiYuAct.class)).setup().get();

        // phrases (the first tab): the categories' themes below the list's header; a theme opens
        RecyclerView phrases = home.findViewById(R.id.recycler_view);
        assertTrue(TestBackend.waitUntilFrames(() -> hasRoom(phrases) && shows(phrases, "自然开场")));
        View theme = ((ViewGroup) phrases.findViewById(R.id.recycler_view_theme)).getChildAt(0);
        assertEquals(PhraseThemeDetailMiYuAct.class, open(theme).getClass());

        // market: the expression page's ranked packs, and below them tricks packs and singles; no reload label
        home.findViewById(R.id.side_menu_market).performClick();
        assertTrue(TestBackend.waitUntilFrames(() -> {
            View rank = home.findViewById(R.id.view_pager_rank);
            View tricks = home.findViewById(R.id.view_pager_tricks);
            RecyclerView singles = home.findViewById(R.id.recycler_view_single);
            return hasRoom(rank) && shows(rank, "开心") && hasRoom(tricks) && holds(tricks, "萌宠", false)
                    && hasRoom(singles) && singles.getChildCount() == 6;
        }));
        assertFalse(home.findViewById(R.id.bt_reload_rank).isShown());

        // the market's barrage page: the self-barrage screen's barrage view fills it
        ((ViewPager) home.findViewById(R.id.market_viewpager)).setCurrentItem(1);
        Activity barrage = open(home.findViewById(R.id.iv_barrage_self_tab));
        View danmaku = barrage.findViewById(R.id.view_danmaku);
        assertTrue(TestBackend.waitUntilFrames(() -> hasRoom(danmaku)));

        // articles: the pager's first page lists the chat examples; one is collected from its page
        home.findViewById(R.id.side_menu_article).performClick();
        assertTrue(TestBackend.waitUntilFrames(() -> hasRoom(home.findViewById(R.id.view_pager))
                && shows(home.findViewById(R.id.recycler_view_examples), "聊天冷场了怎么办")));
        Activity detail = open(((ViewGroup) home.findViewById(R.id.recycler_view_examples)).getChildAt(0));
        RecyclerView text = detail.findViewById(R.id.recycler_view);
        assertTrue(TestBackend.waitUntilFrames(() -> hasRoom(text) && text.getChildCount() > 0));
        TextView collect = detail.findViewById(R.id.tv_collect);
        collect.performClick();
        assertTrue(TestBackend.waitUntilFrames(collect::isSelected));

        // my favourites: its pager's 实战案例 page lists the collected article
        Activity favourites = open(home.findViewById(R.id.tv_collect));
        ViewPager pages = favourites.findViewById(R.id.view_pager);
        // (a title's tap scrolls there smoothly, which takes drawn frames)
        pages.setCurrentItem(2, false);
        assertTrue(TestBackend.waitUntilFrames(() -> hasRoom(pages) && shows(pages, "聊天冷场了怎么办")));
    }
}
