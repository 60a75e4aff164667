package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.TestBackend;

/**
 * Typing on the QWERTY keyboard as a user does, key by key through the key view: pinyin gives
 * candidates and a pick commits one; delete takes back a letter; 123, 返回, 符 and 中/英 do what
 * their labels say; in English the letters give words and space takes the first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class MiYuIMEServiceTypingTest {

    private ActivityController<Activity> host;
    private EditText field;
    private MiYuIMEService service;
    private ServiceController<MiYuIMEService> serviceController;

    @Before
    public void setUp() throws Exception {
        KeyboardStart start = KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        host = start.host;
        field = start.field;
        serviceController = start.controller;
        service = start.service;
        service.switchInputMode(2, true);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        serviceController.destroy();
        host.destroy();
    }

    /** A tap on the key with this code, as the finger does it on the key view. */
    private void tap(int code) {
        LatinKeyboardView view = service.getLatinKeyboardView();
        Keyboard.Key key = null;
        for (Keyboard.Key k : view.getKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                key = k;
            }
        }
        assertTrue("no key " + code, key != null);
        int x = key.x + key.width / 2;
        int y = key.y + key.height / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void type(String letters) {
        for (char c : letters.toCharArray()) {
            tap(c);
        }
    }

    @Test
    public void pinyinGivesCandidatesAndAPickCommitsIt() {
        type("nihao");
        List<CharSequence> candidates = service.getCandidateView().getSuggestions();
        assertFalse(candidates.isEmpty());
        CharSequence first = candidates.get(0);
        assertEquals("你好", first.toString());
        service.commitCandidate(0, first, 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("你好", field.getText().toString());
    }

    /** Pinyin right after a digit composes as anywhere else: ge after 3 offers 个. */
    @Test
    public void pinyinAfterADigitComposes() {
        field.setText("3");
        field.setSelection(1);
        type("ge");
        List<CharSequence> candidates = service.getCandidateView().getSuggestions();
        assertTrue(candidates.contains("个"));
        service.commitCandidate(candidates.indexOf("个"), "个", 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("3个", field.getText().toString());
    }

    /** z = zh ticked in the 模糊音 dialog (its bit 1, handed to the engine): zongguo offers 中国 too. */
    @Test
    public void fuzzyPinyinOffersTheWordsOfTheFlaggedPair() {
        com.brinotro.chocolateime.Engine.setPinyinFuzzyFlags(1);
        type("zongguo");
        com.brinotro.chocolateime.Engine.setPinyinFuzzyFlags(0);
        assertTrue(service.getCandidateView().getSuggestions().contains("中国"));
    }

    @Test
    public void deleteTakesBackTheLastLetter() {
        type("nia");
        tap(-5);
        assertEquals("你", service.getCandidateView().getSuggestions().get(0).toString());
    }

    /** After ⌫ in pinyin (the caret steps back, Android reports it) the bar offers the words that follow 你. */
    @Test
    public void aCaretStepBackOffersTheNextWords() {
        field.setText("你好中国你");
        field.setSelection(5);
        service.onUpdateSelection(6, 6, 5, 5, -1, -1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(service.getCandidateView().getSuggestions().contains("们"));
    }

    /** On the 123 keyboard, ⌫ after 12.50 (the caret steps back) offers no words: none follow 12.5. */
    @Test
    public void aCaretStepBackAfterDigitsOffersNoWords() {
        tap(-131);
        field.setText("12.5");
        field.setSelection(4);
        service.onUpdateSelection(5, 5, 4, 4, -1, -1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(service.getCandidateView().getSuggestions().isEmpty());
    }

    @Test
    public void layoutKeysDoWhatTheirLabelsSay() {
        KeyboardState state = ReflectionHelpers.getField(service, "keyboardState");
        tap(-131);
        assertEquals(KeyboardState.MODE_NUMBERS, state.getMode());
        tap(-6);
        assertEquals(KeyboardState.MODE_LETTERS, state.getMode());
        tap(-117);
        assertEquals(3, state.getState());
        tap(-122);
        assertEquals("en", service.getInputLanguage());
    }

    @Test
    public void englishLettersGiveWordsAndSpaceTakesTheFirst() {
        tap(-122);
        type("hello");
        assertEquals("hello", service.getCandidateView().getSuggestions().get(0).toString());
        tap(32);
        // Space takes the first word; whether a space follows is the auto-space setting's.
        assertEquals("hello", field.getText().toString().trim());
    }

    /** With key rhythm on, a pause in xi an ranks the key after it (a) as the longest interval. */
    @Test
    public void aPauseInThePinyinRanksTheKeyAfterItLongest() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(com.ralberen.keyboard.util.SettingsStore.KEY_KEY_PRESS_RHYTHM_SENSITIVE, true).commit();
        service.onStartInputView(service.getCurrentInputEditorInfo(), true);
        type("xi");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        type("an");
        List<Integer> ranking = ReflectionHelpers.getField(service, "sortedIntervalIndices");
        assertFalse(ranking.isEmpty());
        assertEquals(2, (int) ranking.get(0));
    }
}
