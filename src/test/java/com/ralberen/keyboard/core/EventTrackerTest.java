/*
 * Checks EventTracker's event list through what reports into it: the lexicon dialog,
 * AppStatLogger's character count and direct track calls. The tracker is a singleton whose list
 * carries over between tests, so each test reads only its own newest entries through last. The
 * limit test tracks more than MAX_EVENTS ids and expects the oldest to drop out.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** What the app reports is kept, in order, with its fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTrackerTest {

    /** The newest count events, oldest first. */
    private static List<EventTracker.Event> last(int count) {
        // Reads the list getEvents returns; asking for more entries than it holds makes subList
        // throw.
        List<EventTracker.Event> all = EventTracker.getInstance().getEvents();
        return all.subList(all.size() - count, all.size());
    }

    @Test
    public void lexiconDialogRecordsItsShowAndTheConfirm() {
        Application app = RuntimeEnvironment.getApplication();
        // Building the dialog records its show event; the confirm click records a second event
        // after it.
        UserLexiconDialog dialog = new UserLexiconDialog(app, "m7");
        dialog.findViewById(R.id.tv_confirm).performClick();

        List<EventTracker.Event> events = last(2);
        assertEquals("50000603", events.get(0).id);
        // The second field is empty, and "m7" is the value the dialog was created with.
        assertArrayEquals(new String[]{"entry", "", "m7", "show"}, events.get(0).fields);
        assertEquals("50000601", events.get(1).id);
        assertArrayEquals(new String[]{"page", "", "m7", "click"}, events.get(1).fields);
        // Confirming also saves the user's agreement in CacheHelper.
        assertTrue(CacheHelper.getBoolean(app, "Main_has_agree_user_lexicon", false));
    }

    @Test
    public void typedCharactersAddUpUntilFlushedAndNullFieldsBecomeEmpty() {
        EventTracker.getInstance().track("before");
        // The counts 3 and 2 add up, so the first flush records one event whose only field is "5".
        AppStatLogger.getInstance().recordCharCount(3);
        AppStatLogger.getInstance().recordCharCount(2);
        AppStatLogger.getInstance().flush();
        // Nothing was typed since: no second count.
        AppStatLogger.getInstance().flush();
        EventTracker.getInstance().track("80000001", "page", null, "click");

        List<EventTracker.Event> events = last(3);
        assertEquals("before", events.get(0).id);
        // The "before" marker is dropped from the slice once it proves that no other event landed
        // between it and the count.
        events = events.subList(1, 3);
        assertEquals(AppStatLogger.ID_CHAR_COUNT, events.get(0).id);
        assertArrayEquals(new String[]{"5"}, events.get(0).fields);
        // The null passed as the second field is stored as "".
        assertArrayEquals(new String[]{"page", "", "click"}, events.get(1).fields);
    }

    @Test
    public void onlyTheNewestEventsAreKept() {
        // Tracks MAX_EVENTS + 5 ids, so id0 to id4 fall out, the oldest kept is id5 and the newest
        // is id(MAX_EVENTS + 4).
        for (int i = 0; i < EventTracker.MAX_EVENTS + 5; i++) {
            EventTracker.getInstance().track("id" + i);
        }
        List<EventTracker.Event> events = EventTracker.getInstance().getEvents();
        assertEquals(EventTracker.MAX_EVENTS, events.size());
        assertEquals("id5", events.get(0).id);
        assertEquals("id" + (EventTracker.MAX_EVENTS + 4), events.get(events.size() - 1).id);
    }
}
