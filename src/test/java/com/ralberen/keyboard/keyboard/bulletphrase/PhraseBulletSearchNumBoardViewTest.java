package com.ralberen.keyboard.keyboard.bulletphrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.cyralin.llibrary.utils.cache.CacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import backend.TestBackend;

/**
 * The keyboard's free phrase searches for a logged-out user: the server's count goes down with
 * each reported search until none is left, and then searching is disabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhraseBulletSearchNumBoardViewTest {

    @Test
    public void freeSearchesRunOutForALoggedOutUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app).forgetUser("guest");
        PhraseBulletSearchNumBoardView board = new PhraseBulletSearchNumBoardView(app, null);
        TextView count = board.findViewById(R.id.tv_phrase_search_num);

        // Before the count has arrived the status is unknown, and asking loads it.
        assertEquals(board.getSEARCH_STATUS_UNKNOWN(), board.searchStatus());
        TestBackend.waitUntil(() -> board.getSearchNumberBean() != null);
        assertEquals(board.getSEARCH_STATUS_ENABLE(), board.searchStatus());
        int total = board.getSearchNumberBean().search_num;
        assertEquals("剩余免费搜索次数" + total + "/" + total, count.getText().toString());

        for (int i = 0; i < total; i++) {
            board.reportSearchNumber();
        }
        assertEquals(board.getSEARCH_STATUS_DISABLE(), board.searchStatus());
        assertEquals("剩余免费搜索次数0/" + total, count.getText().toString());

        // The server kept the count: a fresh load finds the searches used up (the reports go out
        // on their own requests, so a load answered before the last of them arrived is asked again).
        board.setSearchNumberBean(null);
        board.loadSearchNum();
        TestBackend.waitUntil(() -> {
            if (board.getSearchNumberBean() == null) {
                return false;
            }
            if (board.getSearchNumberBean().current_search_num == total) {
                return true;
            }
            board.setSearchNumberBean(null);
            board.loadSearchNum();
            return false;
        });
        assertEquals(board.getSEARCH_STATUS_DISABLE(), board.searchStatus());
        assertTrue(CacheHelper.getProcessBoolean(app, "Main_phrase_search_number_overrun", false));
    }
}
