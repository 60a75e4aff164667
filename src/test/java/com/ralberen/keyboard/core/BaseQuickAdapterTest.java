/*
 * Robolectric tests that put a real RecyclerView into a fully set-up Activity, give it an adapter,
 * and check which child views appear, which view types they get and which positions the tap and
 * load-more listeners receive. setUp makes a fresh list and TextAdapter for each test. After any
 * change to data or listeners that should show on screen, a test calls layout() so the list has
 * child views before it reads or taps them.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.PhraseThemeDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list screen's adapter: rows, header, empty view, clicks and the load-more row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseQuickAdapterTest {

    /**
     * The smallest concrete adapter: it uses the platform's one-TextView row layout, so each row's
     * itemView is itself the TextView. That is why the tests cast children straight to TextView.
     */
    static class TextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        TextAdapter() {
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ((TextView) helper.itemView).setText(item);
        }
    }

    private RecyclerView recyclerView;
    private TextAdapter adapter;

    @Before
    public void setUp() {
        // setup() takes the Activity through its lifecycle, so setContentView puts the list in a
        // live view tree before any layout pass.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        // A RecyclerView with no layout manager creates no children, and every getChildAt below
        // would fail.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        adapter = new TextAdapter();
    }

    /**
     * The first idle runs main-looper work queued by setAdapter or data changes. Measuring exactly
     * 480x2000 and laying out then creates the visible children. The second idle runs whatever
     * that pass posted, so counts and listener calls are settled when the test checks them.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phraseMenuShowsItsItemsAndMovesTheSelectionOnTap() {
        // This adapter's row holds a tv_menu view and tracks a selected position that starts at 0.
        BulletPhraseSecondLevelAdapter menu = new BulletPhraseSecondLevelAdapter();
        final List<Integer> clicked = new ArrayList<>();
        menu.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                clicked.add(position);
            }
        });
        List<PhraseThemeDetailBean> items = new ArrayList<>();
        for (String name : new String[]{"问候", "夸奖", "道歉"}) {
            PhraseThemeDetailBean bean = new PhraseThemeDetailBean();
            bean.name = name;
            items.add(bean);
        }
        menu.setNewData(items);
        recyclerView.setAdapter(menu);
        layout();

        // Each row of the menu layout fills the list, so one row shows at a time.
        assertEquals(3, menu.getItemCount());
        // Scrolling alone must not move the selection; the assertion below checks that it stays 0.
        recyclerView.scrollToPosition(1);
        layout();
        assertEquals("夸奖", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.tv_menu)).getText().toString());
        assertEquals(0, menu.getSelectedPosition());

        recyclerView.scrollToPosition(2);
        layout();
        // The tap goes to the tv_menu view inside the row, not the row root. It must both notify
        // the listener with adapter position 2 and move the selection there.
        recyclerView.getChildAt(0).findViewById(R.id.tv_menu).performClick();
        assertEquals(Arrays.asList(2), clicked);
        assertEquals(2, menu.getSelectedPosition());
    }

    @Test
    public void showsHeaderThenItemsAndClicksCountItemsOnly() {
        TextView header = new TextView(recyclerView.getContext());
        header.setText("header");
        // Both a header and an empty view are set, so the first layout shows which one wins when
        // there is no data.
        adapter.addHeaderView(header);
        TextView empty = new TextView(recyclerView.getContext());
        empty.setText("empty");
        adapter.setEmptyView(empty);
        final List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                clicked.add(position);
            }
        });
        recyclerView.setAdapter(adapter);
        layout();
        // No data: only the empty view shows, the header too is hidden.
        assertEquals(1, recyclerView.getChildCount());
        // With no data, position 0 is the empty view, and only that one child is laid out.
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, adapter.getItemViewType(0));

        adapter.setNewData(new ArrayList<>(Arrays.asList("a", "b", "c")));
        layout();
        // Four children, one header plus three rows: index 0 is the header, 1 is "a", 2 is "b".
        assertEquals(4, recyclerView.getChildCount());
        assertEquals(1, adapter.getHeaderLayoutCount());
        assertEquals("b", ((TextView) recyclerView.getChildAt(2)).getText().toString());

        // Tapping child 2 reports 1, because the listener gets the data index with the single
        // header left out.
        recyclerView.getChildAt(2).performClick();
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void aListenerSetAfterTheRowsAreShownGetsTheirTaps() {
        // The rows are bound before any listener exists, so the tap below only works if the
        // listener is looked up when the tap happens.
        adapter.setNewData(new ArrayList<>(Arrays.asList("a", "b")));
        recyclerView.setAdapter(adapter);
        layout();
        final List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                clicked.add(position);
            }
        });

        recyclerView.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void loadMoreAsksOnceAgainOnlyAfterTheFailedRowIsTapped() {
        // A one-element array lets the anonymous listener, which can only capture final variables,
        // count requests.
        final int[] requests = {0};
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requests[0]++;
            }
        }, recyclerView);
        adapter.setNewData(new ArrayList<>(Arrays.asList("a", "b")));
        recyclerView.setAdapter(adapter);
        layout();
        // The load-more row came into view: one request, and no more while it is loading.
        assertEquals(3, recyclerView.getChildCount());
        assertEquals(1, requests[0]);
        layout();
        assertEquals(1, requests[0]);

        // After a failure, another layout must not ask again. The load_more view inside the row
        // becomes visible, and the next request waits for a tap.
        adapter.loadMoreFail();
        layout();
        assertEquals(1, requests[0]);
        View loadMoreRow = recyclerView.getChildAt(2);
        assertEquals(View.VISIBLE, loadMoreRow.findViewById(R.id.load_more).getVisibility());

        loadMoreRow.performClick();
        layout();
        assertEquals(2, requests[0]);

        adapter.addData(Arrays.asList("c"));
        // With three rows, the end row is child 3. It shows tv_loadMore, hides loading_view and
        // starts no third request.
        adapter.loadMoreEnd();
        layout();
        View endRow = recyclerView.getChildAt(3);
        assertNotNull(endRow.findViewById(R.id.tv_loadMore));
        assertEquals(View.VISIBLE, endRow.findViewById(R.id.tv_loadMore).getVisibility());
        assertEquals(View.GONE, endRow.findViewById(R.id.loading_view).getVisibility());
        assertEquals(2, requests[0]);
    }
}
