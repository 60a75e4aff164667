/*
 * Checks that words kept from the candidate bar are known by the CandidateTracker singleton and
 * stored in the "candidate_tracker" shared preferences until the static clear() removes both.
 * setUp gives ContextUtils the application and clears the tracker, so each test starts empty.
 * Before tracking, a query returns -1. After tracking, queries succeed, keeping a word again
 * leaves its id unchanged, and recording writes preferences.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cyralin.llibrary.utils.ContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Words kept from the candidate bar are known (and stored) until the scene-word screen clears them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CandidateTrackerTest {

    @Before
    public void setUp() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
        CandidateTracker.clear();
    }

    @Test
    public void keptWordsAreKnownAndStoredUntilCleared() {
        CandidateTracker tracker = CandidateTracker.getInstance();
        assertFalse(tracker.isKnownWord("你好", null));
        // -1 marks a word the tracker does not hold for that input type.
        assertEquals(-1L, tracker.queryWordId("你好", "ch_input_type_1"));

        tracker.trackWord("你好", "ni'hao", "nh");
        tracker.trackCloudWord("云词", "yun'ci", null);
        assertTrue(tracker.isKnownWord("你好", null));
        // A word tracked as a cloud word is found under a different input type than "你好" uses.
        assertTrue(tracker.queryWordId("云词", "ch_input_type_2") >= 0L);
        // Keeping a word twice keeps its id.
        long id = tracker.queryWordId("你好", "ch_input_type_1");
        tracker.trackBaseWord("你好", null, null);
        assertEquals(id, tracker.queryWordId("你好", "ch_input_type_1"));

        tracker.recordWord("世界", "你好", null, "ch_input_type_1");
        // recordWord writes at least one entry into the same preferences file that prefs() opens.
        assertTrue(prefs().getAll().size() > 0);

        CandidateTracker.clear();
        assertFalse(tracker.isKnownWord("你好", null));
        // clear() empties memory and the stored preferences alike.
        assertTrue(prefs().getAll().isEmpty());
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("candidate_tracker", Context.MODE_PRIVATE);
    }
}
