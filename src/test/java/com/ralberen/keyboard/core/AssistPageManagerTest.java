package com.ralberen.keyboard.core;

import backend.TestBackend;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Each tab of the keyboard's assist popup shows its own page: GIF, phrases, LED, magic send. */
@RunWith(RobolectricTestRunner.class)
public class AssistPageManagerTest {

    private static int visibility(String page) {
        View view = ReflectionHelpers.getField(AssistPageManager.INSTANCE, page);
        return view.getVisibility();
    }

    private static void assertShown(String shown) {
        for (String page : new String[]{"gifListPage", "phrasesPage", "ledAssistPage", "magicSendPage"}) {
            assertEquals(page, page.equals(shown) ? View.VISIBLE : View.INVISIBLE, visibility(page));
        }
    }

    @Test
    public void eachTabShowsItsOwnPage() throws Exception {
        TestBackend.start(org.robolectric.RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        MiYuIMEService service = Robolectric.buildService(MiYuIMEService.class).create().get();
        ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", connection);
        ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", editorInfo);

        AssistPageManager.INSTANCE.initAssistPage(service, null);
        View tabs = ReflectionHelpers.getField(AssistPageManager.INSTANCE, "magicIndicator");

        tabs.findViewById(R.id.tv_assist_send_select).performClick();
        assertShown("magicSendPage");
        tabs.findViewById(R.id.tv_assist_led_select).performClick();
        assertShown("ledAssistPage");
        tabs.findViewById(R.id.tv_assist_chat_select).performClick();
        assertShown("phrasesPage");
        tabs.findViewById(R.id.tv_assist_gif_list_select).performClick();
        assertShown("gifListPage");
        AssistPageManager.INSTANCE.destroyAssitPop();
        service.onDestroy();
    }
}
