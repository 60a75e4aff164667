/*
 * Drives the expression page against the test backend, and its bottom panel with local data. The
 * first test finds both expression grids by id and waits for the backend's packs and memes to
 * arrive. It then lays out the pack grid, checks the first pack's name, and checks that tapping
 * that pack starts the GIF preview activity with the pack in the intent. The second test feeds
 * fifteen packs straight to the bottom panel and checks that only twelve are shown while the list
 * is folded. Each test destroys its host activity in a finally block.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.GifPreviewMiYuAct;
import com.ralberen.keyboard.emoji.bean.DoutuBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.TestBackend;

/** The expression page lists the server's doutu packs and memes; a tapped pack opens its preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionAllMiYuFragmentTest {

    /**
     * Polls the condition for up to ten seconds, running queued main-looper work and sleeping 10
     * ms between checks, so results posted by background loading reach the adapters. On timeout it
     * returns without failing; the asserts that follow each call report the failure.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first search for RecyclerViews carrying the expression list id; a match is not
     * searched further. The result keeps view-tree order, which the tests use to tell the pack
     * grid (first) from the meme grid (second).
     */
    private static List<RecyclerView> grids(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView && view.getId() == R.id.expression_list_id) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void listsTheServersDoutuPacksAndMemes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These statics are set by hand because the plain Application used here skips the app's
        // own start-up.
        AppContext.context = app;
        AppContext.layoutInflater = android.view.LayoutInflater.from(app);
        // Started before the fragment is created, so the fragment's first requests go to the test
        // backend.
        TestBackend.start(app);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            FragmentActivity activity = controller.get();
            ExpressionAllMiYuFragment fragment = ExpressionAllMiYuFragment.newInstance();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            List<RecyclerView> panels = grids(fragment.getView(), new ArrayList<RecyclerView>());
            // Exactly two grids are expected: packs first, then memes.
            assertEquals(2, panels.size());
            RecyclerView doutu = panels.get(0);
            RecyclerView memes = panels.get(1);
            // The backend serves three items for each grid.
            waitUntil(() -> doutu.getAdapter().getItemCount() == 3 && memes.getAdapter().getItemCount() == 3);
            assertEquals(3, doutu.getAdapter().getItemCount());
            assertEquals(3, memes.getAdapter().getItemCount());

            // The grid has no child views until it is measured and laid out; 1080 by 1000 leaves
            // room for at least the first item.
            doutu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            doutu.layout(0, 0, 1080, 1000);
            View first = doutu.getChildAt(0);
            assertEquals("开心一下", ((TextView) first.findViewById(R.id.expression_name)).getText().toString());
            // Under Robolectric the click only records the activity start, and
            // getNextStartedActivity reads that record.
            first.performClick();
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(GifPreviewMiYuAct.class.getName(), preview.getComponent().getClassName());
            // The pack travels as a Serializable extra under "data"; the first pack's id is dt1.
            assertEquals("dt1", ((DoutuBean) preview.getSerializableExtra("data")).getDoutuId());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aLongDoutuListShowsTwelveItemsUntilUnfolded() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            ExpressionBottomMiYuFragment fragment = new ExpressionBottomMiYuFragment();
            controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            List<DoutuBean> packs = new ArrayList<DoutuBean>();
            for (int i = 0; i < 15; i++) {
                DoutuBean pack = new DoutuBean();
                pack.doutuId = "dt" + i;
                packs.add(pack);
            }
            // Fifteen packs exceed the folded limit, so the adapter count stops at twelve.
            fragment.setDoutuList(packs);
            RecyclerView doutu = grids(fragment.getView(), new ArrayList<RecyclerView>()).get(0);
            assertEquals(12, doutu.getAdapter().getItemCount());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
