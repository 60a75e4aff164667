package com.ralberen.keyboard;

import backend.TestBackend;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;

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
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's 123 key (-131, ThemeKeys' "123") and symbol key (-117, "FH") with nothing
 * composed: the first shows the number keyboard, the second the symbol panel (panel state 3).
 */
@RunWith(RobolectricTestRunner.class)
public class MiYuIMEServiceSymbolKeysTest {

    private MiYuIMEService service;

    private ActivityController<Activity> hostController;

    @After
    public void tearDown() {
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

    private KeyboardState keyboardState() {
        return ReflectionHelpers.getField(service, "keyboardState");
    }

    @Test
    public void numberKeyShowsNumbersAndSymbolKeyOpensSymbolPanel() {
        assertEquals(KeyboardState.MODE_LETTERS, keyboardState().getMode());
        service.onKeyEvent(-131, null, 0, 0, 0, null);
        assertEquals(KeyboardState.MODE_NUMBERS, keyboardState().getMode());

        service.onKeyEvent(-117, null, 0, 0, 0, null);
        assertEquals(3, keyboardState().getState());
    }
}
