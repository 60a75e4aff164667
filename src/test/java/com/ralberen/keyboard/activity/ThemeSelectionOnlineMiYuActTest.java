/*
 * Opens a category's theme screen against the local test backend and drives ThemePreviewDialog
 * directly instead of through list clicks. open() builds the activity from the category extras. It
 * then waits for the adapter to fill and reads the adapter's private theme list by reflection, and
 * listed() picks a theme by signature from it. Applying is asynchronous: the free theme is awaited
 * until ThemeManager reports it, then checked as downloaded and local and rebuilt through
 * BaseTheme for its key colour. The VIP theme gets a fixed short wait after which nothing may have
 * changed. The last test counts detail fragments after a recreate.
 */
package com.ralberen.keyboard.activity;

import static com.ralberen.keyboard.theme.TestThemes.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.fragment.ThemeCategoryDetailMiYuFrag;
import com.ralberen.keyboard.theme.BaseTheme;
import com.ralberen.keyboard.theme.ThemeManager;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.TestBackend;

/**
 * A category's themes screen (opened by the Online tab's "more") lists the replacement server's
 * themes of that category; applying one from the preview downloads it (then listed with the local
 * themes) and makes it ThemeManager's theme, whose keys take the package's text colour, and a
 * VIP theme is not applied for a user who is not VIP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeSelectionOnlineMiYuActTest {

    private Application app;
    private ActivityController<ThemeSelectionOnlineMiYuAct> controller;
    private ThemeSelectionOnlineMiYuAct activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The static context and the app context are set before the backend starts and before any
        // screen loads.
        AppContext.context = app;
        new AppContext(app);
        TestBackend.start(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The themes the screen of a category lists, as the "more" link opens it. */
    private List<CustomThemeEntity> open(String categoryId, String name) throws Exception {
        // The category's display name and its id travel as extras; the id selects which server
        // themes are fetched.
        Intent intent = new Intent(app, ThemeSelectionOnlineMiYuAct.class)
                .putExtra(ThemeSelectionOnlineMiYuAct.EXTRA_CATEGORY, name)
                .putExtra(ThemeSelectionOnlineMiYuAct.EXTRA_CATEGORY_ID, categoryId);
        controller = Robolectric.buildActivity(ThemeSelectionOnlineMiYuAct.class, intent).setup();
        activity = controller.get();
        // The list lives in the detail fragment the activity adds under the tag "fragment-main".
        ThemeCategoryDetailMiYuFrag detail = (ThemeCategoryDetailMiYuFrag) activity
                .getSupportFragmentManager().findFragmentByTag("fragment-main");
        final RecyclerView.Adapter<?> adapter = detail.listView.getAdapter();
        // The themes arrive from the server after setup, so this blocks until the adapter shows at
        // least one.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > 0;
            }
        });
        // Returns the adapter's own "themes" list, read by reflection.
        return ReflectionHelpers.getField(adapter, "themes");
    }

    /**
     * Linear search by signature; returns null when no listed theme has it.
     */
    private static CustomThemeEntity listed(List<CustomThemeEntity> themes, String signature) {
        for (CustomThemeEntity theme : themes) {
            if (signature.equals(theme.getSignature())) {
                return theme;
            }
        }
        return null;
    }

    @Test
    public void categoryListsServerThemesAndPreviewAppliesOne() throws Exception {
        List<CustomThemeEntity> themes = open("fresh", "清新");
        List<String> names = new ArrayList<>();
        for (CustomThemeEntity theme : themes) {
            names.add(theme.getName());
        }
        assertTrue(names.toString(), names.contains("清新绿"));
        assertTrue(names.toString(), names.contains("薄荷"));

        final CustomThemeEntity theme = listed(themes, "t1");
        // The dialog is built on the activity and given the theme directly; showPreview runs
        // before apply as it would on screen.
        ThemePreviewDialog dialog = new ThemePreviewDialog(activity);
        dialog.setTheme(theme);
        dialog.showPreview();
        dialog.apply();
        // Applying downloads the package first, so the test waits until ThemeManager names t1 as
        // the current theme.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "t1".equals(ThemeManager.getThemeName());
            }
        });
        assertTrue(theme.isDownloaded());
        // Downloaded, it is listed with the local themes.
        boolean local = false;
        // Scans the whole local list; any entry with signature t1 sets the flag.
        for (CustomThemeEntity t : ThemeRepository.getLocalThemes()) {
            local |= "t1".equals(t.getSignature());
        }
        assertTrue(local);
        // The package's config gives the keys the server theme's text colour.
        BaseTheme.createTheme(app, false);
        assertEquals(Color.parseColor("#2E7D32"), BaseTheme.keyTextColor);
    }

    @Test
    public void vipThemeIsNotAppliedWithoutVip() throws Exception {
        // The current theme name is recorded first, so the check below shows the refused apply
        // changed nothing.
        String before = ThemeManager.getThemeName();
        CustomThemeEntity vipTheme = listed(open("dark", "暗色"), "t2");
        assertTrue(vipTheme.isVip());
        ThemePreviewDialog dialog = new ThemePreviewDialog(activity);
        dialog.setTheme(vipTheme);
        dialog.apply();
        // Idles, waits 200 ms, then idles again, so work posted before and after the pause can run
        // before the name is compared.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ThemeManager.getThemeName());
        assertTrue(!vipTheme.isDownloaded());
    }

    /** Turned (recreated), the screen shows one list of the category, not two stacked. */
    @Test
    public void recreatedScreenKeepsOneList() throws Exception {
        open("fresh", "清新");
        // recreate tears the activity down and builds it again as a configuration change does; the
        // fragment manager's list is then searched for detail fragments.
        controller.recreate();
        activity = controller.get();
        int lists = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThemeCategoryDetailMiYuFrag) {
                lists++;
            }
        }
        assertEquals(1, lists);
    }
}
