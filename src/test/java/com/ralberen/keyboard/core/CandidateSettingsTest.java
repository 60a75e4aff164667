/*
 * Gives the CandidateSettings singleton a view that holds an EditText with the phrase search input
 * id, then checks that focus decides where keyboard text goes. While the box is focused, the
 * character, word and blocked calls return true and append their text to the box, and the space
 * call deletes its last character. With no focus or no search view, they return false. The
 * singleton lives across tests, so tearDown clears the search view.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** While the phrase page's search box has the focus, the keyboard's text goes into it, not the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CandidateSettingsTest {
    /**
     * The instance is shared by every test, so state set here would leak without the tearDown
     * reset.
     */
    private final CandidateSettings settings = CandidateSettings.getInstance();
    private EditText input;
    private FrameLayout searchView;

    @Before
    public void setUp() {
        // ContextUtils is given the application context before the Activity and views are built.
        ContextUtils.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        searchView = new FrameLayout(activity);
        input = new EditText(activity);
        input.setId(R.id.edit_phrase_search_input);
        searchView.addView(input);
        activity.setContentView(searchView);
    }

    @After
    public void tearDown() {
        settings.setSearchView(null);
    }

    @Test
    public void theFocusedSearchBoxTakesCharactersWordsAndDeletions() {
        settings.setSearchView(searchView);
        // Not focused yet: everything goes to the editor.
        assertFalse(settings.interceptKeyChar("a"));

        input.requestFocus();
        assertTrue(settings.interceptKeyChar("a"));
        assertTrue(settings.isFilteredWord("你好"));
        assertTrue(settings.isBlocked("!"));
        // Each call that returned true appended its text: "a", then "你好", then "!".
        assertEquals("a你好!", input.getText().toString());
        // While the box is focused, this call deletes the last character, turning "a你好!" into
        // "a你好", and returns true.
        assertTrue(settings.isSpaceDisabled());
        assertEquals("a你好", input.getText().toString());

        // The page closes: the editor gets the text again.
        settings.setSearchView(null);
        assertFalse(settings.isBlockedWord("x"));
        assertFalse(settings.isSpaceDisabled());
    }

    @Test
    public void onlyPunctuationIsPunctuation() {
        // Full-width and ASCII punctuation both count. One letter makes the whole string fail, and
        // an empty string is not punctuation.
        assertTrue(settings.isPunctuation("，。!?"));
        assertFalse(settings.isPunctuation("a,"));
        assertFalse(settings.isPunctuation(""));
    }
}
