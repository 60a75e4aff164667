package com.ralberen.keyboard.keyboard.assist.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralberen.keyboard.KeyboardWindowToken;
import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.keyboard.assist.TypingField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import backend.TestBackend;

/**
 * In a chat app, a word committed into the field asks the server for its GIFs, and the strip above
 * the candidate bar (the assist popup's GIF page) shows them (the popup's 语弹 tab its phrase
 * lines); a tap on one sends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class GifListPageTest {

    private ActivityController<Activity> host;
    private ServiceController<MiYuIMEService> serviceController;
    private MiYuIMEService service;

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
        EditText field = startInWechat();

        service.commitCandidate(0, "你好", 0);
        RecyclerView strip = waitForStrip();
        assertEquals("你好", field.getText().toString());
        assertNotNull("no GIF strip shown", strip);
        // the server holds two GIFs tagged 你好 (and one tagged 再见)
        assertEquals(2, strip.getAdapter().getItemCount());

        // the popup's 语弹 tab, laid out at the popup's size: a conversation's two lines show whole
        // in the page's list, below its tabs
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popup = strip.getRootView();
        popup.findViewById(R.id.tv_assist_chat_select).performClick();
        TestBackend.waitUntil(() -> {
            idle();
            popup.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
            popup.layout(0, 0, window.getWidth(), window.getHeight());
            return TypingField.rowShowing(popup, "我今天换了新发型") != null;
        });
        View line = TypingField.rowShowing(popup, "我今天换了新发型");
        View row = (View) line.getParent().getParent();
        View list = (View) row.getParent();
        View tabs = popup.findViewById(R.id.quick_phrases_tl);
        int[] tabsAt = new int[2];
        int[] listAt = new int[2];
        tabs.getLocationInWindow(tabsAt);
        list.getLocationInWindow(listAt);
        assertTrue(row.getHeight() >= 2 * line.getHeight() && row.getBottom() <= list.getHeight()
                && tabsAt[1] + tabs.getHeight() <= listAt[1]);
    }

    /**
     * A tap on a picture of the strip sends it into the chat app's field (WeChat takes the file's
     * content URI). The server's picture for 哈哈 is a still one: a GIF would need droidsonroids'
     * and BurstLinker's native code, which does not run here.
     */
    @Test
    public void aTapInTheStripSendsThePictureIntoTheField() throws Exception {
        // as on a device, the public picture folders lie in the external storage the app's
        // FileProvider shares; the GIF folder and the provider's roots are made for this test's files
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        GifStorage.gifDir = null;
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        EditText field = startInWechat();
        service.commitCandidate(0, "哈哈", 0);
        RecyclerView strip = waitForStrip();
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 400);

        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestBackend.waitUntil(() -> {
            idle();
            return field.getText().toString().contains("content://");
        });
        assertEquals("哈哈content://com.ralberen.keyboard.fileprovider/",
                field.getText().toString().replaceAll("fileprovider/.*", "fileprovider/"));
    }

    /** The keyboard started on a field of WeChat's package. */
    private EditText startInWechat() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup();
        EditText field = new EditText(host.get());
        host.get().setContentView(field);
        field.requestFocus();
        serviceController = Robolectric.buildService(MiYuIMEService.class).create();
        service = serviceController.get();
        EditorInfo info = new EditorInfo();
        KeyboardWindowToken.connect(service, field, info);
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.tencent.mm";
        service.setCandidatesView(service.onCreateCandidatesView());
        service.setInputView(service.onCreateInputView());
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
        // the candidate bar lower in the keyboard's window, with room above it for the strip
        View bar = (View) service.findTopContainer().getParent().getParent();
        bar.setPadding(0, 1000, 0, 0);
        idle();
        return field;
    }

    /** The strip once it shows the server's GIFs for the committed word. */
    private static RecyclerView waitForStrip() throws Exception {
        // the strip opens 200 ms after the answer: the clock moves on while waiting
        TestBackend.waitUntil(() -> {
            idle();
            return strip() != null && strip().getAdapter().getItemCount() > 0;
        });
        return strip();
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
