package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.core.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.TestBackend;

/** The Mine tab lists its rows through their view holders; the banner row opens the banner page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineMiYuFragmentTest {

    @Test
    public void bannerRowOpensTheBannerPage() throws Exception {
        // Set by the app's start, which this test's plain Application skips (the header reads it).
        AppContext.context = RuntimeEnvironment.getApplication();
        // The server's host is read once, when ApiUrls first loads: name it before the banner does.
        TestBackend.start(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        MineMiYuFragment fragment = new MineMiYuFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        assertNotNull(root.findViewById(R.id.rv_mine_tool));
        View banner = root.findViewById(R.id.iv_banner);
        banner.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBaseMiYuAct.class.getName(), intent.getComponent().getClassName());
        assertEquals(ApiUrls.MINE_BANNER_URL, intent.getStringExtra("url"));
        controller.destroy();
    }
}
