/*
 * Opens the settings activity on its default phrases tab against the test backend. The first test
 * waits until the list adapter holds the two categories left after the first two are dropped, then
 * checks their names in order. The second requests the ad configuration and waits until it enables
 * the phrase ad. It then calls loadAd and uses the strip's private loading field to check that a
 * request started and ended unfilled, with the strip left gone. The third detaches the tab while
 * the activity is only started, swaps in a counting list view, and checks that no scroll ticks run
 * afterwards.
 */
package com.ralberen.keyboard.fragment;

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

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.biz.utils.ConfigManager;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.bean.PhraseCategoryBean;
import com.ralberen.keyboard.constants.AdSwitch;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.manage.MyAlertWindowManager;
import com.ralberen.keyboard.view.ScrollAnimListView;
import com.ralberen.keyboard.view.ad.PhraseAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import backend.TestBackend;

/**
 * The home screen opens on the phrases tab, which lists the server's phrase categories but the
 * first two (the recommend and search entries); its feed strip asks for the ad that the server's
 * ad configuration serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhraseFragmentTest {

    @Test
    public void phrasesTabShowsTheServersCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        // No extra is passed, so the activity opens on its default tab, which holds the phrase
        // fragment.
        SettingMiYuAct activity = Robolectric.buildActivity(SettingMiYuAct.class,
                new Intent(app, SettingMiYuAct.class)).setup().get();
        assertNotNull(activity.getFragment(PhraseFragment.class.getName()));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // waitUntil returns whether the condition held; here that result is ignored and the size
        // is asserted on the next lines.
        TestBackend.waitUntil(() -> adapter.getData().size() == 2);
        @SuppressWarnings("unchecked")
        List<PhraseCategoryBean> shown = (List<PhraseCategoryBean>) adapter.getData();
        assertEquals(2, shown.size());
        assertEquals("开场白", shown.get(0).name);
        assertEquals("约会", shown.get(1).name);
    }

    @Test
    public void feedStripAsksWhenTheServersAdConfigServesItAndGoesOnUnfilled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        CacheHelper.putProcessBoolean(app, MyAlertWindowManager.KEY_PRIVACY_DIALOG, false);
        // No callback is passed; the result is observed through AdSwitch, which the next line
        // polls.
        ConfigManager.getInstance().requestConfig(null);
        assertTrue(TestBackend.waitUntil(AdSwitch::isPhraseAdEnabled));
        SettingMiYuAct activity = Robolectric.buildActivity(SettingMiYuAct.class,
                new Intent(app, SettingMiYuAct.class)).setup().get();
        PhraseFragment phrases = (PhraseFragment) activity.getFragment(PhraseFragment.class.getName());
        PhraseAdView strip = phrases.getViewAd();

        phrases.loadAd();
        // loading is a private field read by reflection; it is true right after loadAd because the
        // request is still outstanding.
        assertTrue("the strip asked for a feed ad", (Boolean) ReflectionHelpers.getField(strip, "loading"));
        // Running the main looper delivers the no-fill result, which clears loading and keeps the
        // strip hidden.
        shadowOf(Looper.getMainLooper()).idle();
        // None is filled: the strip stays hidden and the tab goes on.
        assertFalse((Boolean) ReflectionHelpers.getField(strip, "loading"));
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void tickerStopsWhenItsViewIsDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        // Started but not yet resumed: the tab's view, and its ticker, are built.
        ActivityController<SettingMiYuAct> controller = Robolectric.buildActivity(SettingMiYuAct.class,
                new Intent(app, SettingMiYuAct.class)).create().start();
        try {
            PhraseFragment phrases = (PhraseFragment) controller.get().getFragment(PhraseFragment.class.getName());
            // Detaching destroys the tab's view but keeps the fragment object, so the list view
            // swapped in next belongs to a fragment with no view.
            controller.get().getSupportFragmentManager().beginTransaction().detach(phrases).commitNow();

            int[] ticks = {0};
            // The replacement counts scroll calls instead of scrolling, so any tick still
            // scheduled would show up in the count.
            phrases.setScrollAnimListView(new ScrollAnimListView(app) {
                @Override
                public void scrollListBy(int y) {
                    ticks[0]++;
                }
            });
            // Advancing the main looper's clock by 200 ms runs any ticks posted to fire within
            // that window; the count must stay at zero.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(0, ticks[0]);
        } finally {
            controller.destroy();
        }
    }
}
