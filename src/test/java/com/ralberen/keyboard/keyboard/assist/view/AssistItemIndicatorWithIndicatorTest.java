package com.ralberen.keyboard.keyboard.assist.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each assist tab hands on the index of its own page in AssistPageManager's page list:
 * gif 0, phrases 1, led 2, magic send 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssistItemIndicatorWithIndicatorTest {

    @Test
    public void eachTabSelectsItsOwnPage() {
        AssistItemIndicatorWithIndicator indicator =
                new AssistItemIndicatorWithIndicator(RuntimeEnvironment.getApplication(), null);
        List<Integer> selected = new ArrayList<>();
        indicator.setMenuSelectListener(selected::add);

        indicator.findViewById(R.id.tv_assist_gif_list_select).performClick();
        indicator.findViewById(R.id.tv_assist_chat_select).performClick();
        indicator.findViewById(R.id.tv_assist_led_select).performClick();
        indicator.findViewById(R.id.tv_assist_send_select).performClick();

        assertEquals(Arrays.asList(0, 1, 2, 3), selected);
    }
}
