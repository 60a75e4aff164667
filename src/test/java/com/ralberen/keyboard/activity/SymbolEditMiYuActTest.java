/*
 * Tests the symbol editor and the static symbol lists the keyboard reads. Each test starts by
 * deleting the saved symbol files and clearing the cached lists, so the getters fall back to the
 * defaults. The test then types a list into the editor, saves it, and checks that the getters
 * return the parsed list from cache and from file. The other lists stay at their defaults, and
 * pausing the editor ends its editing state.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyralin.llibrary.utils.ContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** The user's own symbol list replaces the built-in one of the keyboard's symbol column. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SymbolEditMiYuActTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        // The lists are static and outlive a test, so both the files and the in-memory copies are
        // reset; otherwise an earlier save would leak into the default checks.
        for (String name : SymbolEditMiYuAct.FILES) {
            new File(app.getFilesDir(), name).delete();
        }
        SymbolEditMiYuAct.getSymbolsCn().clear();
        SymbolEditMiYuAct.getSymbolsEn().clear();
        SymbolEditMiYuAct.getSymbolsDigital().clear();
    }

    /**
     * Depth-first search for the first view of the given type; when a text is given it must match
     * exactly, and the view is cast to TextView for that check. Returns null if nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((android.widget.TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aListSavedOnTheScreenIsWhatTheKeyboardShows() {
        // With no saved file, the Chinese list equals the first default row and the custom flag is
        // off.
        assertEquals(Arrays.asList(SymbolEditMiYuAct.DEFAULTS[0]), SymbolEditMiYuAct.getPinyinSymbols());
        assertFalse(SymbolEditMiYuAct.isPinyinSymbolEnabled());

        ActivityController<SymbolEditMiYuAct> controller = Robolectric.buildActivity(SymbolEditMiYuAct.class).setup();
        // The editor publishes its state statically; opened without extras it edits the Chinese
        // list.
        assertTrue(SymbolEditMiYuAct.isEditing());
        assertEquals(SymbolEditMiYuAct.EditSymbolType.EDIT_SYMBOL_CN, SymbolEditMiYuAct.getEditSymbolType());
        ViewGroup root = (ViewGroup) controller.get().findViewById(android.R.id.content);
        EditText edit = find(root, EditText.class, null);
        Button save = find(root, Button.class, "保存");

        // Saving "。\n\n ， \n😀" yields three entries: the empty line is dropped, the spaces around
        // the comma are trimmed, and the emoji, two chars long, stays one entry.
        edit.setText("。\n\n ， \n😀");
        save.performClick();

        assertEquals(Arrays.asList("。", "，", "😀"), SymbolEditMiYuAct.getPinyinSymbols());
        assertTrue(SymbolEditMiYuAct.isPinyinSymbolEnabled());
        // A restore clears the lists: they are read from the file again.
        SymbolEditMiYuAct.getSymbolsCn().clear();
        assertEquals(Arrays.asList("。", "，", "😀"), SymbolEditMiYuAct.getPinyinSymbols());
        // Only the edited list changes; the English one still equals its default row.
        assertEquals(Arrays.asList(SymbolEditMiYuAct.DEFAULTS[1]), SymbolEditMiYuAct.getEnglishSymbols());

        controller.pause();
        // Pausing the screen clears the editing flag the keyboard checks.
        assertFalse(SymbolEditMiYuAct.isEditing());
    }
}
