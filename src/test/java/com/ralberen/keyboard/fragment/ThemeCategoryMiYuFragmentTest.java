/*
 * Opens the themes screen on its Online tab against the test server. It checks the category blocks
 * that appear and follows one category's "more" link. The ThemeCategoryMiYuFragment is found among
 * the themes fragment's children. Once its container has blocks, their titles are read in order,
 * and a click on one block's "more" button records an Intent. Robolectric only records that
 * Intent, so the test builds ThemeSelectionOnlineMiYuAct from it and waits for the detail list.
 * Both controllers are kept in fields so that tearDown destroys them even after a failure.
 */
package com.ralberen.keyboard.fragment;

import static com.ralberen.keyboard.theme.TestThemes.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.activity.ThemeSelectionOnlineMiYuAct;

import org.junit.After;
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
 * The themes tab's Online page lists the replacement server's theme categories, and a category's
 * "more" opens ThemeSelectionOnlineMiYuAct with that category's themes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeCategoryMiYuFragmentTest {

    /**
     * Set only once setup succeeds; tearDown skips whichever is still null.
     */
    private ActivityController<InputRelatedMiYuAct> controller;
    private ActivityController<ThemeSelectionOnlineMiYuAct> categoryController;

    @After
    public void tearDown() {
        // The category screen opened from this activity is destroyed before the themes activity.
        if (categoryController != null) {
            categoryController.destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void onlineTabListsCategoriesAndMoreOpensOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        // The constructor is called only for its effects; the new object is not kept.
        new AppContext(app);
        TestBackend.start(app);
        // Extra 0 selects the themes fragment, which getFragment(0) returns below, and the second
        // extra opens it on its Online tab.
        Intent intent = new Intent(app, InputRelatedMiYuAct.class)
                .putExtra("intent_extra_index", 0)
                .putExtra("ime_theme_select_index", IMEThemeMiYuFragment.TAB_ONLINE);
        controller = Robolectric.buildActivity(InputRelatedMiYuAct.class, intent).setup();
        InputRelatedMiYuAct activity = controller.get();
        IMEThemeMiYuFragment themes = (IMEThemeMiYuFragment) activity.getFragment(0);
        ThemeCategoryMiYuFragment page = null;
        // Every child fragment is checked, and the last ThemeCategoryMiYuFragment found is kept.
        // If none is found, page stays null and fails the check below.
        for (Fragment f : themes.getChildFragmentManager().getFragments()) {
            if (f instanceof ThemeCategoryMiYuFragment) {
                page = (ThemeCategoryMiYuFragment) f;
            }
        }
        assertNotNull(page);
        final ViewGroup blocks = (ViewGroup) page.getView().findViewById(R.id.theme_category_container);
        // Categories load asynchronously; the blocks exist only once the server's answer has been
        // applied.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return blocks.getChildCount() > 0;
            }
        });
        // skins.json: t1 and t3 are "fresh" (清新), t2 is "dark" (暗色).
        List<String> titles = new ArrayList<>();
        View fresh = null;
        for (int i = 0; i < blocks.getChildCount(); i++) {
            View block = blocks.getChildAt(i);
            String title = ((TextView) block.findViewById(R.id.theme_category_title)).getText().toString();
            titles.add(title);
            if ("清新".equals(title)) {
                fresh = block;
            }
        }
        // Compares the titles in the order the blocks sit in the container, so a change in the
        // order fails as well as a missing category.
        assertEquals("[清新, 暗色]", titles.toString());

        // fresh cannot be null here: the order check above already required a block with this
        // title.
        fresh.findViewById(R.id.theme_category_more).performClick();
        // Robolectric records the started Intent but does not launch it, so the next lines build
        // that activity from it.
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeSelectionOnlineMiYuAct.class.getName(), more.getComponent().getClassName());
        categoryController = Robolectric.buildActivity(ThemeSelectionOnlineMiYuAct.class, more).setup();
        // The category screen's title is the name of the category that was clicked.
        assertEquals("清新", categoryController.get().getTitle().toString());
        // The screen's main fragment is looked up by its "fragment-main" tag.
        ThemeCategoryDetailMiYuFrag detail = (ThemeCategoryDetailMiYuFrag) categoryController.get()
                .getSupportFragmentManager().findFragmentByTag("fragment-main");
        final RecyclerView.Adapter<?> adapter = detail.listView.getAdapter();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > 0;
            }
        });
        // Two items, matching the two themes that skins.json puts in this category.
        assertEquals(2, adapter.getItemCount());
    }
}
