/*
 * Adds two phrase themes through PhraseCollectManager and opens the own-phrases activity. The test
 * turns on edit mode with the action bar's right button, ticks one row and taps delete, then
 * checks that the manager keeps only the other theme. The list is measured and laid out at 1080 by
 * 1920 by hand so the RecyclerView creates view holders that can be clicked.
 */
package com.ralberen.keyboard.activity;

import backend.TestBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.PhraseThemeBean;
import com.ralberen.keyboard.core.PhraseCollectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** Own phrases: the added themes are listed; the ones ticked in edit mode are deleted for good. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhraseMyMiYuActTest {

    /**
     * Builds a bean whose name is derived from its id, enough for the list to show it.
     */
    private static PhraseThemeBean theme(String id) {
        PhraseThemeBean theme = new PhraseThemeBean();
        theme.id = id;
        theme.name = "theme " + id;
        return theme;
    }

    @Test
    public void tickedThemesAreDeletedAndTheRestStay() throws Exception {
        TestBackend.start(org.robolectric.RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        // Added as 201 then 202; the list shows the newest first.
        PhraseCollectManager.getInstance().addTheme(theme("201"));
        PhraseCollectManager.getInstance().addTheme(theme("202"));

        ActivityController<PhraseMyMiYuAct> controller =
                Robolectric.buildActivity(PhraseMyMiYuAct.class, new Intent(app, PhraseMyMiYuAct.class)).setup().visible();
        try {
            PhraseMyMiYuAct activity = controller.get();
            // The right action bar button turns on edit mode, in which a row tap ticks the row.
            activity.findViewById(R.id.actionbar_right_container).performClick();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // getData counts only the two themes; the adapter's positions also count the header.
            assertEquals(2, ((com.ralberen.keyboard.core.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
            // Without this explicit measure and layout, findViewHolderForAdapterPosition would
            // find no row to click.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
            // the header is row 0; the newest theme, 202, is the first data row
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            // Ticks theme 202; delete then removes only the ticked themes.
            row.itemView.findViewById(R.id.root_layout).performClick();
            activity.findViewById(R.id.bt_delete).performClick();
            // Idles the main looper so the delete's posted work runs before the manager is read.
            shadowOf(Looper.getMainLooper()).idle();

            List<PhraseThemeBean> kept = PhraseCollectManager.getInstance().getLocalThemes();
            // Only 201, the unticked theme, is left.
            assertEquals(1, kept.size());
            assertEquals("201", kept.get(0).id);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
