/*
 * Checks that the course description tab, once handed a course, shows a header row and one image
 * row, and that the header prints the course's lesson count. A helper builds a course bean from a
 * lesson count and an image path. The test attaches the fragment to a bare host activity, passes
 * it the course, lays the list out and reads the header text.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.CourseVideoBean;
import com.ralberen.keyboard.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The video course's description tab: the lesson count in its header and the description image below. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseVideoDescMiYuFragmentTest {

    /**
     * Only the size of the lesson list feeds the count, so each lesson is an empty bean; course(3,
     * ...) gives a list of three.
     */
    private static CourseVideoBean course(int lessons, String desImage) {
        CourseVideoBean bean = new CourseVideoBean();
        bean.serues = new CourseVideoBean.SeruesBean();
        bean.serues.des_image = desImage;
        bean.list = new ArrayList<>();
        for (int i = 0; i < lessons; i++) {
            bean.list.add(new CourseVideoBean.ListBean());
        }
        return bean;
    }

    @Test
    public void theCourseShowsItsLessonCountAndDescriptionImage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The factory lives on the fragment's companion object, which Java reaches through
        // Companion.
        CourseVideoDescMiYuFragment fragment = CourseVideoDescMiYuFragment.Companion.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists before setData runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.setData(course(3, "/files/cover_course.png"));

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // the header with the lesson count, then one row for the image
        assertEquals(2, list.getAdapter().getItemCount());
        // The header row has no view until the list is laid out, so the text is read only after
        // layout.
        TestUi.layOut(list);
        TextView total = list.findViewById(R.id.tv_time_total);
        // With three lessons, the header shows the number 3 followed by the lesson unit.
        assertEquals("3课时", total.getText().toString());
    }
}
