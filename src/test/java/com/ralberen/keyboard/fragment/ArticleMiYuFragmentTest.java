/*
 * Opens SettingMiYuAct with EXTRA_TYPE 13, which hosts ArticleMiYuFragment, against the local test
 * backend. The first test waits until the fragment's adapters fill from server responses with two
 * chat examples and one analysis article, then lays out the window and reads each list's first row
 * name. The second test opens the fragment's pager at sub index 1 and waits for two audio courses
 * and one video course. It then checks that the audio "more" view starts ArticleCourseMiYuAct with
 * is_video set to false.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ArticleCourseMiYuAct;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import backend.TestBackend;

/** The home screen's articles tab lists the server's chat examples and analysis articles, and on its page 1 the courses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleMiYuFragmentTest {

    @Test
    public void articlesTabShowsTheServersArticles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backend is started before the activity is built, so requests made during setup have
        // a server to answer them.
        TestBackend.start(app);
        Intent intent = new Intent(app, SettingMiYuAct.class).putExtra(SettingMiYuAct.EXTRA_TYPE, 13);
        ActivityController<SettingMiYuAct> controller = Robolectric.buildActivity(SettingMiYuAct.class, intent).setup();
        SettingMiYuAct activity = controller.get();
        // Confirms that type 13 put the articles fragment in the activity before its lists are
        // read.
        assertNotNull(activity.getFragment(ArticleMiYuFragment.class.getName()));

        RecyclerView examples = activity.findViewById(R.id.recycler_view_examples);
        RecyclerView analysis = activity.findViewById(R.id.recycler_view_analysis);
        BaseQuickAdapter<?, ?> examplesAdapter = (BaseQuickAdapter<?, ?>) examples.getAdapter();
        BaseQuickAdapter<?, ?> analysisAdapter = (BaseQuickAdapter<?, ?>) analysis.getAdapter();
        // The adapters fill only once the responses arrive, so the test waits for the exact counts
        // before asserting them.
        TestBackend.waitUntil(() -> examplesAdapter.getData().size() == 2 && analysisAdapter.getData().size() == 1);
        assertEquals(2, examplesAdapter.getData().size());
        assertEquals(1, analysisAdapter.getData().size());

        View root = activity.getWindow().getDecorView();
        // RecyclerView creates its child rows during layout, so getChildAt(0) below needs this
        // step.
        TestUi.layOut(root);
        TextView first = examples.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("聊天冷场了怎么办", first.getText().toString());
        TextView analysed = analysis.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("为什么回复变慢了", analysed.getText().toString());
        controller.destroy();
    }

    @Test
    public void theCoursePageListsCoursesAndMoreOpensTheAudioCourseList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        Intent intent = new Intent(app, SettingMiYuAct.class)
                .putExtra(SettingMiYuAct.EXTRA_TYPE, 13).putExtra(SettingMiYuAct.EXTRA_SUB_INDEX, 1);
        ActivityController<SettingMiYuAct> controller = Robolectric.buildActivity(SettingMiYuAct.class, intent).setup();
        try {
            SettingMiYuAct activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.view_pager);
            assertEquals(1, pager.getCurrentItem());

            RecyclerView audio = activity.findViewById(R.id.recycler_view_audio);
            RecyclerView video = activity.findViewById(R.id.recycler_view_video);
            BaseQuickAdapter<?, ?> audioAdapter = (BaseQuickAdapter<?, ?>) audio.getAdapter();
            BaseQuickAdapter<?, ?> videoAdapter = (BaseQuickAdapter<?, ?>) video.getAdapter();
            TestBackend.waitUntil(() -> audioAdapter.getData().size() == 2 && videoAdapter.getData().size() == 1);
            assertEquals(2, audioAdapter.getData().size());
            assertEquals(1, videoAdapter.getData().size());

            // The started activity is recorded by Robolectric rather than launched, and
            // getNextStartedActivity takes it from that record.
            activity.findViewById(R.id.tv_audio_more).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(ArticleCourseMiYuAct.class.getName(), opened.getComponent().getClassName());
            // The default passed here is true, so the check fails unless the extra is present and
            // false.
            assertFalse(opened.getBooleanExtra("is_video", true));
        } finally {
            // Runs even when an assertion fails, so the activity is always torn down.
            controller.pause().stop().destroy();
        }
    }
}
