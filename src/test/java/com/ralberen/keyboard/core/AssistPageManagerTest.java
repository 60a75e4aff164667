/*
 * Builds the assist popup on a TypingField's keyboard and switches its tabs by clicking views
 * inside its private magicIndicator. Pages are read from AssistPageManager.INSTANCE's private
 * fields by reflection, so the field names used here must match that singleton. The singleton
 * keeps its popup between tests, so each test ends with destroyAssitPop and closes the field. The
 * LED tests follow a tile to its screen or to its emoji popup.
 */
package com.ralberen.keyboard.core;

import backend.TestBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.TestUi;
import com.ralberen.keyboard.keyboard.assist.TypingField;
import com.ralberen.keyboard.marquee.activity.BarrageSelfMiYuAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Each tab of the keyboard's assist popup shows its own page: GIF, phrases, LED, magic send. */
@RunWith(RobolectricTestRunner.class)
public class AssistPageManagerTest {

    /**
     * Reads one page view from the singleton by field name; a wrong name fails inside
     * ReflectionHelpers.
     */
    private static int visibility(String page) {
        View view = ReflectionHelpers.getField(AssistPageManager.INSTANCE, page);
        return view.getVisibility();
    }

    /**
     * The chosen page must be VISIBLE and the other three INVISIBLE, not GONE.
     */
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

        // Clicks go send, LED, chat, then GIF, so every page is checked both shown and hidden.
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

    /** The keyboard with the assist popup built over the field holding {@code text}, its LED tab chosen. */
    private static View ledPage(TypingField typing) {
        // The popup is built again on each call, and the LED tab is clicked last so the returned
        // page is the one shown.
        AssistPageManager.INSTANCE.initAssistPage(typing.service, null);
        // the candidate bar the popup stands on, as showGifList hands it on
        ReflectionHelpers.setField(AssistPageManager.INSTANCE, "candidateViewTopContainer", typing.service.getCandidateTopContainer());
        View tabs = ReflectionHelpers.getField(AssistPageManager.INSTANCE, "magicIndicator");
        tabs.findViewById(R.id.tv_assist_led_select).performClick();
        return ReflectionHelpers.getField(AssistPageManager.INSTANCE, "ledAssistPage");
    }

    @Test
    public void theLedTilesOpenTheirScreenWithTheTypedText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        TypingField typing = TypingField.open("生日快乐");
        try {
            // The self-made barrage tile starts its screen through the trampoline, which
            // pageThroughTrampoline runs; the field's text arrives as "rolling_text".
            ledPage(typing).findViewById(R.id.barrage_self_tab).performClick();
            Intent started = TestUi.pageThroughTrampoline(app);
            assertEquals(BarrageSelfMiYuAct.class.getName(), started.getComponent().getClassName());
            assertEquals("生日快乐", started.getStringExtra("rolling_text"));
        } finally {
            AssistPageManager.INSTANCE.destroyAssitPop();
            typing.close();
        }
    }

    @Test
    public void theLedEmojiTileShowsTheEmojiList() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        TypingField typing = TypingField.open("").showKeyboard();
        try {
            View led = ledPage(typing);
            led.findViewById(R.id.marquee_emoji_tab).performClick();
            // The emoji tile opens a popup held in the LED page's private assistPop field.
            PopupWindow popup = ReflectionHelpers.getField(led, "assistPop");
            assertTrue(popup.isShowing());
            RecyclerView list = popup.getContentView().findViewById(R.id.rv_marquee);
            // The list fills from the server asynchronously, and waitUntil polls until it has
            // items.
            TestBackend.waitUntil(() -> list.getAdapter().getItemCount() > 0);
            View content = popup.getContentView();
            // A measure and layout at 1080 wide and the popup's height give the list laid-out rows
            // for rowShowing to search.
            content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 1080, popup.getHeight());
            // the server's first emoji pack: its name across the row, then its pictures
            assertTrue(TypingField.rowShowing(list, "开心") != null);
            // back_main_menu closes the emoji popup.
            popup.getContentView().findViewById(R.id.back_main_menu).performClick();
            assertTrue(!popup.isShowing());
        } finally {
            AssistPageManager.INSTANCE.destroyAssitPop();
            typing.close();
        }
    }
}
