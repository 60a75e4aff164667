/*
 * Drives the custom-word screen and the shared CustomWordManager singleton, and setUp reloads that
 * singleton before each test. One test submits a prefilled word through the activity, then reads
 * it back from the screen's list, from the manager, and again after a reload. The other test works
 * on the manager directly, adding words until the limit and removing one. Its counts only add up
 * if the store starts empty, because it adds exactly getMaxCount() words.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.CustomWordManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.CustomWord;
import com.ralberen.keyboard.util.ContentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The user adds a custom word on its screen; the keyboard's menu offers it, and it outlives a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomWordMiYuActTest {

    @Before
    public void setUp() {
        // The context is set first so that the reload on the next line runs against the test
        // application.
        ContextUtils.init(RuntimeEnvironment.getApplication());
        CustomWordManager.getInstance().reload();
    }

    @Test
    public void aWordAddedOnTheScreenIsOfferedByTheKeyboardAndKept() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWordMiYuAct.class)
                .putExtra("key", "晚上一起吃饭");
        // setup() takes the activity through create, start and resume before anything is checked.
        ActivityController<CustomWordMiYuAct> controller = Robolectric.buildActivity(CustomWordMiYuAct.class, intent).setup();
        CustomWordMiYuAct activity = controller.get();
        // The keyword is in the edit box: the keyboard's add-word popup stays away.
        assertTrue(CustomWordMiYuAct.isShowing());

        ((Button) activity.findViewById(R.id.bt_submit_id)).performClick();

        ListView list = activity.findViewById(R.id.custom_word_list_id);
        // One row after one submit shows that the word was listed once.
        assertEquals(1, list.getAdapter().getCount());
        // The submit also empties the edit box.
        assertEquals("", ((EditText) activity.findViewById(R.id.custom_word_edit)).getText().toString());
        // The Chinese phrase files under type 1, while the second test's "hello world" files under
        // type 2 and not under type 1.
        assertEquals(Arrays.asList("晚上一起吃饭"), CustomWordManager.getInstance().getWords(1));

        controller.pause();
        // Pausing alone is enough to clear the open flag.
        assertFalse(CustomWordMiYuAct.isOpen());

        // A new start of the keyboard reads the database again.
        CustomWordManager.getInstance().reload();
        // Finding the word after a fresh reload shows that it was stored, not only held in memory.
        assertEquals(Arrays.asList("晚上一起吃饭"), CustomWordManager.getInstance().getCommonWords());
    }

    @Test
    public void twinsAreRefusedAndTheListStopsAtItsMaximum() {
        CustomWordManager manager = CustomWordManager.getInstance();
        assertTrue(manager.addWord(new CustomWord(0, "hello world", ContentUtil.getType("hello world"))));
        // A second word with the same text is refused, so the next line still sees a single copy.
        assertFalse(manager.addWord(new CustomWord(0, "hello world", ContentUtil.TYPE_ENGLISH)));
        assertEquals(Arrays.asList("hello world"), manager.getWords(2));
        assertTrue(manager.getWords(1).isEmpty());

        // Starting at 1 adds getMaxCount() - 1 words, so together with "hello world" the store
        // holds exactly the maximum. With a maximum of 50, "word 1" to "word 49" make 50.
        for (int i = 1; i < manager.getMaxCount(); i++) {
            assertTrue(manager.addWord(new CustomWord(0, "word " + i, ContentUtil.TYPE_ENGLISH)));
        }
        // The screen's static check agrees with the manager that the list is full.
        assertFalse(CustomWordMiYuAct.canAddCustomWord());
        assertFalse(manager.addWord(new CustomWord(0, "one more", ContentUtil.TYPE_ENGLISH)));

        manager.removeWord("hello world");
        // Removing one word frees a slot at once.
        assertTrue(CustomWordMiYuAct.canAddCustomWord());
        manager.reload();
        // After a reload the count is one below the maximum, so both the additions and the removal
        // were stored.
        assertEquals(manager.getMaxCount() - 1, manager.getCount());
    }
}
