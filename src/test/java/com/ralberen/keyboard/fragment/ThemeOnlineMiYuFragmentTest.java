package com.ralberen.keyboard.fragment;

import static com.ralberen.keyboard.theme.TestThemes.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.ThemePreviewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.TestBackend;

/**
 * The online themes fragment, hosted by the keyboard-look host, lists the replacement server's
 * themes; applying one from the preview downloads it (then listed with the local themes) and makes
 * it ThemeManager's theme, and a VIP theme is not applied for a user who is not VIP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeOnlineMiYuFragmentTest {

    private Application app;
    private ActivityController<InputRelatedMiYuAct> controller;
    private InputRelatedMiYuAct activity;
    private ThemeOnlineMiYuFragment online;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        new AppContext(app);
        TestBackend.start(app);
        Intent intent = new Intent(app, InputRelatedMiYuAct.class)
                .putExtra("intent_extra_index", 0)
                .putExtra("ime_theme_select_index", IMEThemeMiYuFragment.TAB_ONLINE);
        controller = Robolectric.buildActivity(InputRelatedMiYuAct.class, intent).setup();
        activity = controller.get();
        // The Online tab now shows the category page (ThemeCategoryMiYuFragment); nothing in the
        // app shows this fragment, so the test hosts the one ThemeSelectionMiYuFragment makes.
        online = ThemeSelectionMiYuFragment.newOnlineFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, online).commitNow();
        online.setUserVisibleHint(true);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return online.adapter != null && online.adapter.getCount() > 0;
            }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private CustomThemeEntity listed(String signature) {
        for (int i = 0; i < online.adapter.getCount(); i++) {
            CustomThemeEntity theme = online.adapter.getItem(i);
            if (signature.equals(theme.getSignature())) {
                return theme;
            }
        }
        return null;
    }

    @Test
    public void onlineTabListsServerThemesAndPreviewAppliesOne() throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < online.adapter.getCount(); i++) {
            names.add(online.adapter.getItem(i).getName());
        }
        assertTrue(names.toString(), names.contains("清新绿"));
        assertTrue(names.toString(), names.contains("夜空"));
        assertTrue(names.toString(), names.contains("薄荷"));

        final CustomThemeEntity theme = listed("t1");
        ThemePreviewDialog dialog = new ThemePreviewDialog(activity);
        dialog.setTheme(theme);
        dialog.showPreview();
        dialog.apply();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "t1".equals(ThemeManager.getThemeName());
            }
        });
        assertTrue(theme.isDownloaded());
        // Downloaded, it is listed with the local themes.
        boolean local = false;
        for (CustomThemeEntity t : ThemeRepository.getLocalThemes()) {
            local |= "t1".equals(t.getSignature());
        }
        assertTrue(local);
    }

    @Test
    public void vipThemeIsNotAppliedWithoutVip() throws Exception {
        String before = ThemeManager.getThemeName();
        CustomThemeEntity vipTheme = listed("t2");
        assertTrue(vipTheme.isVip());
        ThemePreviewDialog dialog = new ThemePreviewDialog(activity);
        dialog.setTheme(vipTheme);
        dialog.apply();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ThemeManager.getThemeName());
        assertTrue(!vipTheme.isDownloaded());
    }
}
