/*
 * Checks, against the local test backend, that the audio course screen lists the courses, that
 * tapping the first row starts the lesson screen with that course's id, and that the action bar's
 * right button starts the collected-articles screen. The single test runs in a fixed order: start
 * the backend, build the activity, wait for the data, lay the window out so rows exist, then click
 * and read each started intent.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.article.activity.ArticleAudioDetailMiYuAct;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import backend.TestBackend;

/** The audio course list shows the server's audio courses; a course opens its lessons, "我的收藏" the collected courses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleCourseMiYuActTest {

    @Test
    public void theAudioCoursesListAndOneOpensItsLessons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        org.robolectric.android.controller.ActivityController<ArticleCourseMiYuAct> controller =
                Robolectric.buildActivity(ArticleCourseMiYuAct.class, new Intent(app, ArticleCourseMiYuAct.class)).setup();
        ArticleCourseMiYuAct activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The adapter fills after the backend answers, so asserting the size straight after setup
        // would see zero rows.
        TestBackend.waitUntil(() -> adapter.getData().size() > 0);
        // the audio courses only (the video course is listed on the video page)
        assertEquals(2, adapter.getData().size());

        View root = activity.getWindow().getDecorView();
        // Without a layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition(0) would return null.
        TestUi.layOut(root);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("高情商聊天课", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.findViewById(R.id.root_layout).performClick();

        // getNextStartedActivity takes the intent off the application's queue, so the later call
        // sees only what the action bar click started.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleAudioDetailMiYuAct.class.getName(), opened.getComponent().getClassName());
        assertEquals("c1", opened.getStringExtra(ArticleAudioDetailMiYuAct.SESSION_ID));

        // "我的收藏" in the action bar lists the collected courses
        activity.findViewById(R.id.actionbar_right_container).performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleCollectSingleMiYuAct.class.getName(), opened.getComponent().getClassName());
        // Destroying the controller ends the activity so it does not outlive the test.
        controller.destroy();
    }
}
