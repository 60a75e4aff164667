package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;


import java.util.concurrent.TimeUnit;

import backend.TestBackend;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.utils.cache.CacheUtils;

/**
 * The keyboard as the system starts it on a plain text field (the nine-key pinyin layout, no
 * switch by the test): its keys are tapped through the key view as a finger does.
 */
@RunWith(RobolectricTestRunner.class)
public class MiYuIMEServiceNineKeyTest {

    private ActivityController<Activity> host;
    private EditText field;
    private MiYuIMEService service;
    private ServiceController<MiYuIMEService> serviceController;

    @Before
    public void setUp() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup();
        field = new EditText(host.get());
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        host.get().setContentView(field);
        field.requestFocus();
        serviceController = Robolectric.buildService(MiYuIMEService.class).create();
        service = serviceController.get();
        EditorInfo info = new EditorInfo();
        KeyboardWindowToken.connect(service, field, info);
        service.setInputView(service.onCreateInputView());
        service.setCandidatesView(service.onCreateCandidatesView());
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View window = service.getWindow().getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 1080, window.getMeasuredHeight());
    }

    @After
    public void tearDown() {
        serviceController.destroy();
        host.destroy();
    }

    /**
     * A tap on the key of this character, as the finger does it on the key view: its own key, or
     * on the nine keys the digit key that lists the letter.
     */
    private void tap(char c) {
        LatinKeyboardView view = service.getLatinKeyboardView();
        Keyboard.Key key = null;
        for (Keyboard.Key k : view.getKeyboard().getKeys()) {
            String label = k.label == null ? "" : k.label.toString();
            if (k.codes[0] == c || label.indexOf('\n') >= 0
                    && label.substring(label.indexOf('\n') + 1).indexOf(Character.toUpperCase(c)) >= 0) {
                key = k;
                break;
            }
        }
        assertTrue("no key for " + c, key != null);
        int x = key.x + key.width / 2;
        int y = key.y + key.height / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void spaceCommitsTheFirstCandidateOfTheTypedPinyin() {
        for (char c : "nihao".toCharArray()) {
            tap(c);
        }
        assertEquals("你好", service.getCandidateView().getSuggestions().get(0).toString());
        tap(' ');
        assertEquals("你好", field.getText().toString());
    }

    @Test
    public void threeSyllablesAndAPickInTwoStepsCommitWhole() {
        for (char c : "nihaoma".toCharArray()) {
            tap(c);
        }
        String whole = service.getCandidateView().getSuggestions().get(0).toString();
        assertEquals(3, whole.length());
        tap(' ');
        assertEquals(whole, field.getText().toString());

        // 你 alone first (as the bar's pick of it passes its match length), then space takes 好.
        for (char c : "nihao".toCharArray()) {
            tap(c);
        }
        int ni = service.getCandidateView().getSuggestions().indexOf("你");
        service.commitCandidate(ni, "你", service.getCandidateView().getSuggestionsMatchLengthList().get(ni));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("好", service.getCandidateView().getSuggestions().get(0).toString());
        tap(' ');
        assertEquals(whole + "你好", field.getText().toString());
    }

    @Test
    public void shownWindowKeepsTheInputHeight() {
        service.onWindowShown();
        assertTrue(CacheUtils.getInt(RuntimeEnvironment.getApplication(), "input_parent_por_height", 0) > 0);
    }

    @Test
    public void inputStartReadsTheAssociationSetting() {
        // The default (1): words follow a commit. Turned off on the settings screen (0), the next
        // input started in a field reads it.
        assertTrue(service.isAssociationEnabled());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(SettingsStore.KEY_ASSOCIATION_MODE, 0).commit();
        EditorInfo info = service.getCurrentInputEditorInfo();
        service.onStartInputView(info, true);
        assertFalse(service.isAssociationEnabled());
    }
}
