package com.ralberen.keyboard;

import backend.TestBackend;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.view.inputmethod.EditorInfo;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * What the candidate bar and the key views read off the service (part svc1): the keyboard that is
 * shown (symbols, numbers, nine keys, handwriting) follows the keyboard switches the service makes,
 * and the language-mode switch of layout 7 is what isLatin reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MiYuIMEServiceStateTest {

    private MiYuIMEService service;

    private ActivityController<Activity> hostController;

    @After
    public void tearDown() {
        // The input type is the service's static state: the next test's keyboard starts on the
        // default nine keys, not in handwriting.
        service.switchInputMode(1, true);
        hostController.destroy();
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        hostController = Robolectric.buildActivity(Activity.class).setup();
        Activity host = hostController.get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        service = Robolectric.buildService(MiYuIMEService.class).create().get();
        KeyboardWindowToken.connect(service, field, editorInfo);
        service.onCreateInputView();
        service.onStartInput(editorInfo, false);
        service.onStartInputView(editorInfo, false);
    }

    /** The input type popup's choices: 1 nine-key pinyin, 2 QWERTY pinyin, 4 handwriting. */
    @Test
    public void keyboardChoiceDecidesWhatTheViewsAsk() {
        service.switchInputMode(2, true);
        assertTrue(service.isPinyinInput());
        assertEquals(KeyboardState.LAYOUT_PINYIN_QWERTY, service.getKeyboardLayoutId());
        assertFalse(service.isHandwritingMode());

        service.switchInputMode(1, true);
        assertEquals(KeyboardState.LAYOUT_PINYIN_NINE_KEY, service.getKeyboardLayoutId());

        service.switchInputMode(4, true);
        assertTrue(service.isHandwritingMode());
        assertFalse(service.isPinyinInput());
    }

    /** The symbol layout (what -127 and the symbol key open) is what isSymbolKeyboard reports. */
    @Test
    public void symbolLayoutIsTheSymbolKeyboard() {
        service.switchInputMode(2, true);
        assertFalse(service.isSymbolKeyboard());
        service.switchToSymbolLayout(false);
        assertTrue(service.isSymbolKeyboard());
        assertFalse(service.isNumberKeyboard());
    }

    /** The recent-symbol check reads the store the symbol page is filled from. */
    @Test
    public void recentSymbolsComeFromTheCommonSymbolStore() {
        CommonSymbolStore.getInstance().clearAll();
        assertFalse(service.isRecentSymbol("★"));
        CommonSymbolStore.getInstance().addSymbol("★");
        assertTrue(service.isRecentSymbol("★"));
    }

    /** Hiding the keyboard window tells the service listeners it went away, not that it came. */
    @Test
    public void hidingTheWindowTellsListenersTheServiceDetached() {
        final int[] calls = {0, 0};
        MiYuIMEService.ServiceListener listener = new MiYuIMEService.ServiceListener() {
            @Override public void onServiceAttached(MiYuIMEService s) { calls[0]++; }
            @Override public void onServiceDetached(MiYuIMEService s) { calls[1]++; }
        };
        MiYuIMEService.addServiceListener(listener);
        try {
            service.hideWindow();
            assertEquals(0, calls[0]);
            assertEquals(1, calls[1]);
        } finally {
            MiYuIMEService.removeServiceListener(listener);
        }
    }
}
