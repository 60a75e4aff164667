/*
 * Gives the pager two meme-pack beans and checks the adapter holds two pages. It then builds the
 * second card, checks its title, and checks that a click starts the preview activity with that
 * pack in the data extra.
 */
package com.ralberen.keyboard.view.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.emoji.bean.DoutuBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The recommended meme packs show as titled cards; a tap on one opens that pack's preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardViewPagerTest {

    @Test
    public void cardTapOpensPackPreview() {
        Application app = RuntimeEnvironment.getApplication();
        CardViewPager pager = new CardViewPager(app);
        DoutuBean first = new DoutuBean();
        first.doutuId = "1";
        first.title = "one";
        DoutuBean second = new DoutuBean();
        second.doutuId = "2";
        second.title = "two";
        pager.setDataBeans(Arrays.asList(first, second));
        assertEquals(2, pager.getAdapter().getCount());

        // instantiateItem is called directly, with a throwaway parent, so one card can be
        // inspected without laying out the pager.
        LinearLayout card = (LinearLayout) pager.getAdapter().instantiateItem(new FrameLayout(app), 1);
        // The title is the card's second child.
        assertEquals("two", ((TextView) card.getChildAt(1)).getText().toString());
        card.performClick();

        // Robolectric records started activities instead of launching them, so the intent can be
        // read back here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ralberen.keyboard.activity.GifPreviewMiYuAct", intent.getComponent().getClassName());
        // Id "2" shows the click sends the tapped card's own pack, not the first one.
        assertEquals("2", ((DoutuBean) intent.getSerializableExtra("data")).getDoutuId());
    }
}
