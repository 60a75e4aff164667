/*
 * Tests the collect button view against the local test backend, building the view directly with a
 * null attribute set and a hand-made course. setUp starts the backend before the view exists. Each
 * test then sets the data and calls addCollect or removeCollect. Because the server's reply
 * arrives asynchronously, the test polls the button's selected state or the latest toast instead
 * of checking at once.
 */
package com.ralberen.keyboard.article.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.CourseVideoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import backend.TestBackend;

/** The course page's collect button: collect and uncollect go to the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleAudioCollectMiYuViewTest {
    private ArticleAudioCollectMiYuView view;
    private TextView button;

    @Before
    public void setUp() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        view = new ArticleAudioCollectMiYuView(RuntimeEnvironment.getApplication(), null);
        button = view.findViewById(R.id.tv_collect);
    }

    /**
     * is_collect starts at "0" (not collected), so addCollect is the first change the view makes.
     */
    private static CourseVideoBean course(String sessionid) {
        CourseVideoBean bean = new CourseVideoBean();
        bean.serues = new CourseVideoBean.SeruesBean();
        bean.serues.sessionid = sessionid;
        bean.serues.is_collect = "0";
        return bean;
    }

    @Test
    public void collectAndUncollectFollowTheServer() throws Exception {
        CourseVideoBean bean = course("c2");
        view.setData(bean);

        view.addCollect();
        // The selected state follows the server's reply, so it is polled rather than checked right
        // away.
        TestBackend.waitUntil(button::isSelected);
        assertTrue(button.isSelected());
        assertEquals("已收藏", button.getText().toString());
        // The view writes the new state back into the same bean it was given.
        assertEquals("1", bean.serues.is_collect);

        view.removeCollect();
        TestBackend.waitUntil(() -> !button.isSelected());
        assertFalse(button.isSelected());
        // Uncollecting sets the same bean back to "0".
        assertEquals("0", bean.serues.is_collect);
    }

    @Test
    public void anUnknownCourseShowsTheServerMessage() throws Exception {
        // "none" is a session id the backend does not know, and the toast shows its error message
        // as it comes.
        view.setData(course("none"));
        view.addCollect();
        TestBackend.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
        // When the server refuses, the button stays unselected.
        assertFalse(button.isSelected());
    }
}
