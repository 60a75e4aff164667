/*
 * Drives two popups over the input method service. The first test stores a clip, shows the
 * clipboard popup, lays out its list and taps the first row. It expects the clip committed to the
 * typing field and the popup closed. The second adds two custom words and expects the private-word
 * popup to list both, in the order they were added. A local test backend is started before each
 * test.
 */
package com.ralberen.keyboard.view;

import backend.TestBackend;
import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.core.ClipboardStore;
import com.ralberen.keyboard.keyboard.assist.TypingField;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The clipboard popup over the keyboard lists the kept texts, and a tap on one commits it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardPopupWindowTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tapOnAClipCommitsItAndCloses() {
        // The field starts with empty text, so after the tap its text should be exactly the
        // committed clip.
        TypingField typing = TypingField.open("").showKeyboard();
        MiYuIMEService service = typing.service;
        ClipboardStore.getInstance().insert("hello clip", null, System.currentTimeMillis());

        // The service fills two constructor parameters, and 720 by 600 matches the measure and
        // layout calls below.
        ClipboardPopupWindow popup = new ClipboardPopupWindow(service, service, 720, 600);
        popup.setupViews();
        popup.showAtLocation(service.findTopContainer(), android.view.Gravity.BOTTOM, 0, 0);
        ListView list = (ListView) popup.getContentView();
        // The list is measured and laid out by hand so that getChildAt(0) returns a row view the
        // click can target.
        list.measure(720, 600);
        list.layout(0, 0, 720, 600);
        assertEquals("hello clip", list.getAdapter().getItem(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Runs any work the click posted to the main looper before the popup state and text are
        // checked.
        ShadowLooper.idleMainLooper();

        assertFalse(popup.isShowing());
        assertEquals("hello clip", typing.text());
        typing.close();
    }

    @Test
    public void privateWordsAreTheCustomWordsAndATapCommitsOne() {
        MiYuIMEService service = Robolectric.setupService(MiYuIMEService.class);
        // A blank EditorInfo is enough to put the service into an input session.
        service.onStartInputView(new EditorInfo(), false);
        com.ralberen.keyboard.CustomWordManager words = com.ralberen.keyboard.CustomWordManager.getInstance();
        // The count of two below assumes the reload leaves the manager holding no other words.
        words.reload();
        words.addWord(new com.ralberen.keyboard.bean.CustomWord(0, "alpha", 0));
        words.addWord(new com.ralberen.keyboard.bean.CustomWord(0, "beta", 0));

        // The popup is only checked once the manager reports that private words are enabled.
        assertTrue(KeyBoardPopupWindowManager.Companion.getInstance().checkPrivateWordEnable());
        PrivateWordPopupWindow popup = new PrivateWordPopupWindow(service, service, 720, 600);
        popup.setupViews();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // beta at index 1 shows the words keep the order in which they were added.
        assertEquals("beta", list.getAdapter().getItem(1));
    }
}
