/*
 * Checks the phrase search fragment against the test server. Each test starts TestBackend, adds
 * the fragment to a bare FragmentActivity and calls searchMessageData. Results arrive
 * asynchronously, so the test polls the list adapter's data. The first test checks the shape of
 * the single conversation found. The second checks that a search made before its tab is shown
 * stays unrun until onChangePage(true).
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.PhraseSearchBean;
import com.ralberen.keyboard.core.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.TestBackend;

/** The phrase search lists the server's conversations that hold the text, what TA said first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhraseSearchMessageMiYuFragmentTest {

    @Test
    public void searchListsTheConversationsThatHoldTheText() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // newInstance gets 0 here and 1 in the second test, whose search is held back until the
        // page is shown.
        PhraseSearchMessageMiYuFragment fragment = PhraseSearchMessageMiYuFragment.Companion.newInstance(0);
        // commitNow creates the fragment's view at once, so getView() and the RecyclerView lookup
        // below do not return null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.searchMessageData("忙", 1);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The boolean from waitUntil is ignored here, so a timeout falls through to the size check
        // and fails there as 1 expected, 0 found.
        TestBackend.waitUntil(() -> !adapter.getData().isEmpty());

        // The adapter was read with wildcard types, so this cast is unchecked; a wrong element
        // type would only show up as a ClassCastException when an element is used.
        @SuppressWarnings("unchecked")
        List<PhraseSearchBean.DetailBean> found = (List<PhraseSearchBean.DetailBean>) adapter.getData();
        assertEquals(1, found.size());
        List<PhraseSearchBean.MessageBean> lines = found.get(0).messages;
        // The one conversation holds two lines: the "ask" carrying the searched text, then its
        // "answer".
        assertEquals(2, lines.size());
        assertEquals("最近好忙", lines.get(0).content);
        assertEquals("ask", lines.get(0).type);
        assertEquals("answer", lines.get(1).type);
    }

    @Test
    public void searchSavedOnAnotherTabRunsWhenThatTabIsShown() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhraseSearchMessageMiYuFragment fragment = PhraseSearchMessageMiYuFragment.Companion.newInstance(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();

        // The tab is not shown yet, so the search waits.
        fragment.searchMessageData("忙", 1);
        // Checked at once, without polling, straight after the search call.
        assertTrue(adapter.getData().isEmpty());

        fragment.onChangePage(true);
        // Wrapped in assertTrue so that a timeout fails this line.
        assertTrue(TestBackend.waitUntil(() -> adapter.getData().size() == 1));
    }
}
