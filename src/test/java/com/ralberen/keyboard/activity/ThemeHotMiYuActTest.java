package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.fragment.ThemeCategoryDetailMiYuFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.TestBackend;

/** The hot themes screen of a category shows that category's themes from the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeHotMiYuActTest {

    private ActivityController<ThemeHotMiYuAct> controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppContext(app).initialize();
        TestBackend.start(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void categoryThemesAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeHotMiYuAct.class)
                .putExtra("categoryId", "fresh");
        controller = Robolectric.buildActivity(ThemeHotMiYuAct.class, intent).setup();
        ThemeCategoryDetailMiYuFrag fragment = (ThemeCategoryDetailMiYuFrag) controller.get()
                .getSupportFragmentManager().findFragmentById(R.id.theme_hot_activity_container);
        RecyclerView.Adapter<?> adapter = fragment.listView.getAdapter();
        long end = System.currentTimeMillis() + 10_000;
        while (adapter.getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // skins.json: t1 and t3 are "fresh", t2 is "dark".
        assertEquals(2, adapter.getItemCount());
        assertTrue(fragment.listView.getVisibility() == android.view.View.VISIBLE);
    }
}
