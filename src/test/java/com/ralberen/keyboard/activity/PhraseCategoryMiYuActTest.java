/*
 * Builds the phrase category activity from an intent carrying a category bean with two themes,
 * then checks that the grid's adapter holds those themes in the given order. The extra's key comes
 * from the activity's companion object, so it stays in step with what the activity reads. The
 * activity is paused, stopped and destroyed in finally, so a failed assertion still tears it down.
 */
package com.ralberen.keyboard.activity;

import backend.TestBackend;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.PhraseCategoryBean;
import com.ralberen.keyboard.bean.PhraseThemeBean;
import com.ralberen.keyboard.core.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A category of the phrases tab opens on a grid of its themes, titled with its name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhraseCategoryMiYuActTest {

    @Test
    public void categoryListsItsThemes() throws Exception {
        TestBackend.start(org.robolectric.RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        PhraseCategoryBean category = new PhraseCategoryBean();
        category.name = "约会";
        category.list = new ArrayList<>();
        for (String name : new String[]{"初次约会", "约会之后"}) {
            PhraseThemeBean theme = new PhraseThemeBean();
            // Each theme's name doubles as its id, so the two ids differ.
            theme.id = name;
            theme.name = name;
            category.list.add(theme);
        }
        // putExtra with a bean needs PhraseCategoryBean to be Serializable or Parcelable, and the
        // activity reads it back from the intent during setup.
        Intent intent = new Intent(app, PhraseCategoryMiYuAct.class)
                .putExtra(PhraseCategoryMiYuAct.Companion.getPHRASE_CATEGORY_BEAN(), category);
        ActivityController<PhraseCategoryMiYuAct> controller =
                Robolectric.buildActivity(PhraseCategoryMiYuAct.class, intent).setup();
        try {
            RecyclerView grid = controller.get().findViewById(R.id.recycler_view);
            // The adapter's data list is checked instead of laid-out rows, so no measure or layout
            // pass is needed.
            @SuppressWarnings("unchecked")
            List<PhraseThemeBean> shown = ((BaseQuickAdapter<PhraseThemeBean, ?>) grid.getAdapter()).getData();
            // Two items in insertion order: the activity keeps the category's order.
            assertEquals(2, shown.size());
            assertEquals("初次约会", shown.get(0).name);
            assertEquals("约会之后", shown.get(1).name);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
