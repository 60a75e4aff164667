/*
 * Opens the settings activity at type 8, which hosts the market fragment, against the test
 * backend. The first test lays out the decor view on each poll until the singles list exists and
 * its adapter holds six items, then asserts both. The second hides the market fragment, subscribes
 * to the shared event broadcaster, shows the fragment again and checks that an event of type 34
 * was sent. Both tests destroy the activity in a finally block, and the second also removes its
 * observer.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Observer;


import backend.TestBackend;

/** The home screen's market tab opens on the expressions page, which lists today's singles from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketMiYuFragmentTest {

    @Test
    public void marketTabListsTheServersExpressions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        TestBackend.start(app);
        Intent intent = new Intent(app, SettingMiYuAct.class).putExtra(SettingMiYuAct.EXTRA_TYPE, 8);
        ActivityController<SettingMiYuAct> controller = Robolectric.buildActivity(SettingMiYuAct.class, intent).setup();
        try {
            SettingMiYuAct activity = controller.get();
            assertNotNull(activity.getFragment(MarketMiYuFragment.class.getName()));
            View root = activity.getWindow().getDecorView();
            // Measure and layout are repeated on each poll so that views added after the backend
            // reply are laid out and can be found; six is the number of singles the backend
            // serves.
            TestBackend.waitUntil(() -> {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                RecyclerView singles = root.findViewById(R.id.recycler_view_single);
                return singles != null && ((BaseQuickAdapter<?, ?>) singles.getAdapter()).getData().size() == 6;
            });
            RecyclerView singles = root.findViewById(R.id.recycler_view_single);
            assertNotNull(singles);
            assertEquals(6, ((BaseQuickAdapter<?, ?>) singles.getAdapter()).getData().size());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showingTheTabAgainRefreshesTheExpressions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        TestBackend.start(app);
        Intent intent = new Intent(app, SettingMiYuAct.class).putExtra(SettingMiYuAct.EXTRA_TYPE, 8);
        ActivityController<SettingMiYuAct> controller = Robolectric.buildActivity(SettingMiYuAct.class, intent).setup();
        // Event 34 makes the expressions page reload.
        boolean[] refreshed = {false};
        // With |= the flag stays true once a type-34 message arrives, whatever events follow it.
        Observer observer = (o, arg) -> refreshed[0] |= arg instanceof EventMessage && ((EventMessage) arg).getType() == 34;
        try {
            SettingMiYuAct activity = controller.get();
            BaseMiYuFragment market = activity.getFragment(MarketMiYuFragment.class.getName());
            // Hiding the fragment and idling before the observer is added lets any reload from the
            // first show pass unseen, so only the second show can set the flag.
            activity.getSupportFragmentManager().beginTransaction().hide(market).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            EventBroadcaster.getInstance().addObserver(observer);

            activity.getSupportFragmentManager().beginTransaction().show(market).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(refreshed[0]);
        } finally {
            // The broadcaster is a shared singleton, so the observer is removed to keep it from
            // outliving the test.
            EventBroadcaster.getInstance().deleteObserver(observer);
            controller.pause().stop().destroy();
        }
    }
}
