package com.ralberen.keyboard.keyboard.assist.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralberen.keyboard.KeyboardWindowToken;
import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import backend.TestBackend;

/**
 * In a chat app, a word committed into the field asks the server for its GIFs, and the strip above
 * the candidate bar (the assist popup's GIF page) shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class GifListPageTest {

    private ActivityController<Activity> host;
    private ServiceController<MiYuIMEService> serviceController;

    @After
    public void tearDown() {
        if (serviceController != null) {
            serviceController.destroy();
        }
        if (host != null) {
            host.destroy();
        }
    }

    @Test
    public void aWordWithGifsOnTheServerShowsThemInTheStrip() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup();
        EditText field = new EditText(host.get());
        host.get().setContentView(field);
        field.requestFocus();
        serviceController = Robolectric.buildService(MiYuIMEService.class).create();
        MiYuIMEService service = serviceController.get();
        KeyboardWindowToken.attach(service);
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.tencent.mm";
        ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", connection);
        ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", info);
        service.setCandidatesView(service.onCreateCandidatesView());
        service.setInputView(service.onCreateInputView());
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
        // the candidate bar lower in the keyboard's window, with room above it for the strip
        View bar = (View) service.findTopContainer().getParent().getParent();
        bar.setPadding(0, 1000, 0, 0);
        idle();

        service.commitCandidate(0, "你好", 0);
        // the strip opens 200 ms after the answer: the clock moves on while waiting
        TestBackend.waitUntil(() -> {
            idle();
            return strip() != null && strip().getAdapter().getItemCount() > 0;
        });
        RecyclerView strip = strip();
        assertEquals("你好", field.getText().toString());
        assertNotNull("no GIF strip shown", strip);
        // the server holds two GIFs tagged 你好 (and one tagged 再见)
        assertEquals(2, strip.getAdapter().getItemCount());
    }

    /** The GIF list of the popup over the candidate bar, while it shows. */
    private static RecyclerView strip() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null
                : (RecyclerView) popup.getContentView().findViewById(R.id.rv_composedgif);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }
}
