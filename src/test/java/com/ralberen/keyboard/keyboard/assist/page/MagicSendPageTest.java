package com.ralberen.keyboard.keyboard.assist.page;

import backend.TestBackend;
import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.core.MagicSendType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Magic send: a style tapped on the page replaces the typed text with what that style sends. */
@RunWith(RobolectricTestRunner.class)
public class MagicSendPageTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void oneCharacterALineReplacesTheTypedText() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        field.setText("abc");
        field.setSelection(3);
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        MiYuIMEService service = Robolectric.buildService(MiYuIMEService.class).create().get();
        ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", connection);
        ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", editorInfo);

        MagicSendPage page = new MagicSendPage(service);
        page.show("abc");
        page.onItemClick(MagicSendType.MAGIC_SEND_SINGLE);

        assertEquals("a\nb\nc", field.getText().toString());
        service.onDestroy();
    }
}
