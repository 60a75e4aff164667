/*
 * Counts the event-41 messages that EventBroadcaster publishes while the hot-expressions activity
 * loads, and passes once two pages have arrived. A second page only comes if laying out the short
 * first page reaches the list end and triggers load-more. The observer is registered before the
 * activity is built so the first page's event is not missed. It is removed in finally so it cannot
 * count events during later tests.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Observer;

import backend.TestBackend;

/** Today's hot expressions list pages through the server's ranking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionSingleMiYuActTest {

    @Test
    public void reachingTheListEndLoadsTheNextPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        TestBackend.start(app);
        // Every loaded page is published as event 41.
        int[] pagesLoaded = {0};
        Observer counter = (o, arg) -> {
            // Arguments that are not an EventMessage, and events of any other type, leave the
            // count unchanged.
            if (arg instanceof EventMessage && ((EventMessage) arg).getType() == 41) {
                pagesLoaded[0]++;
            }
        };
        EventBroadcaster.getInstance().addObserver(counter);
        ActivityController<ExpressionSingleMiYuAct> controller =
                Robolectric.buildActivity(ExpressionSingleMiYuAct.class).setup();
        try {
            View root = controller.get().getWindow().getDecorView();
            // Page 1 is short, so laying it out shows the list end and load-more asks for page 2.
            assertTrue(TestBackend.waitUntil(() -> {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                // At least two, not exactly two, so a third page loaded in the meantime does not
                // fail the test.
                return pagesLoaded[0] >= 2;
            }));
        } finally {
            // The observer is removed before the activity is torn down.
            EventBroadcaster.getInstance().deleteObserver(counter);
            controller.pause().stop().destroy();
        }
    }
}
