package com.ralberen.keyboard.core;

import backend.TestBackend;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.keyboard.assist.TypingField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Each tab of the keyboard's assist popup shows its own page: GIF, phrases, LED, magic send. */
@RunWith(RobolectricTestRunner.class)
public class AssistPageManagerTest {

    private static int visibility(String page) {
        View view = ReflectionHelpers.getField(AssistPageManager.INSTANCE, page);
        return view.getVisibility();
    }

    private static void assertShown(String shown) {
        for (String page : new String[]{"gifListPage", "phrasesPage", "ledAssistPage", "magicSendPage"}) {
            assertEquals(page, page.equals(shown) ? View.VISIBLE : View.INVISIBLE, visibility(page));
        }
    }

    @Test
    public void eachTabShowsItsOwnPage() throws Exception {
        TestBackend.start(org.robolectric.RuntimeEnvironment.getApplication());
        TypingField typing = TypingField.open("");
        AssistPageManager.INSTANCE.initAssistPage(typing.service, null);
        View tabs = ReflectionHelpers.getField(AssistPageManager.INSTANCE, "magicIndicator");

        tabs.findViewById(R.id.tv_assist_send_select).performClick();
        assertShown("magicSendPage");
        tabs.findViewById(R.id.tv_assist_led_select).performClick();
        assertShown("ledAssistPage");
        tabs.findViewById(R.id.tv_assist_chat_select).performClick();
        assertShown("phrasesPage");
        tabs.findViewById(R.id.tv_assist_gif_list_select).performClick();
        assertShown("gifListPage");
        AssistPageManager.INSTANCE.destroyAssitPop();
        typing.close();
    }
}
