/*
 * Checks that the market's expression tab fills its three lists from the test server. The fragment
 * is added to a bare FragmentActivity and onShow is called on it. The test then looks up the
 * singles RecyclerView and the ranked and tricks ViewPagers, and polls until all three reach their
 * expected sizes. Afterwards it checks the sizes and the first single's id. The activity is
 * destroyed in a finally block whether or not the asserts pass.
 */
package com.ralberen.keyboard.fragment.market;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.adapter.ExpressionSingleItemAdapter;
import com.ralberen.keyboard.emoji.bean.EmojiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import backend.TestBackend;

/** The market's expression tab lists the server's ranked packs, tricks packs and today's singles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketExpressionFragmentTest {

    @Test
    public void expressionTabShowsTheServersPacksAndSingles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            FragmentActivity activity = controller.get();
            MarketExpressionFragment fragment = new MarketExpressionFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // onShow is called directly after the commit.
            fragment.onShow();

            RecyclerView singles = fragment.getView().findViewById(R.id.recycler_view_single);
            ExpressionSingleItemAdapter singleAdapter = (ExpressionSingleItemAdapter) singles.getAdapter();
            ViewPager rank = fragment.getView().findViewById(R.id.view_pager_rank);
            ViewPager tricks = fragment.getView().findViewById(R.id.view_pager_tricks);
            // All three lists load asynchronously, so the wait ends only when all of them are
            // full. Its boolean result is ignored, so the asserts below report any list that did
            // not fill.
            TestBackend.waitUntil(() -> singleAdapter.getData().size() == 6 && rank.getAdapter().getCount() == 1
                    && tricks.getAdapter().getCount() == 1);

            // today's singles: the server's six images, the heaviest first
            assertEquals(6, singleAdapter.getData().size());
            EmojiBean first = singleAdapter.getData().get(0);
            // Under the order described above, the single with id "3" is the heaviest.
            assertEquals("3", first.id);
            // one ranked category ("热门") and one page of tricks packs
            assertEquals(1, rank.getAdapter().getCount());
            assertEquals(1, tricks.getAdapter().getCount());
        } finally {
            // Pausing and stopping come before destroy, so the activity goes through its normal
            // shutdown order.
            controller.pause().stop().destroy();
        }
    }
}
